/*
 * Boots the app under Robolectric with native graphics, waits for the home dashboard fragment,
 * then prints the toolbar's menu titles and each tile title from the home list. It then renders
 * the window's decor view into a PNG, and only afterwards opens the drawer and prints its visible
 * entries, so the picture shows the home screen without the drawer over it.
 */
package com.teltero.teltero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a device would (README: mvn -B test -Dtest=AppStart): the server
 * stand-in, the splash and then MainActivity; prints what the home screen shows and writes a
 * screenshot of it to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, com.teltero.teltero.fragment.HomeDash.class);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + main.getString(R.string.app_name) + ", options:");
        Menu options = toolbar.getMenu();
        for (int i = 0; i < options.size(); i++) {
            System.out.println("  " + options.getItem(i).getTitle());
        }
        System.out.println("Tiles:");
        RecyclerView tiles = main.findViewById(R.id.rcvHome);
        // getChildCount counts only the rows the RecyclerView has laid out, not the adapter's
        // items, so tiles scrolled off screen are not printed.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            System.out.println("  " + ((TextView) tiles.getChildAt(i).findViewById(R.id.tvTitle)).getText());
        }

        View screen = main.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be
        // measured; waiting for the home fragment first gives it that layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "home-screen.png");
        // The result of mkdirs is ignored; if the folder still cannot be made, the
        // FileOutputStream below throws instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Drawer (opened after the screenshot):");
        Menu drawer = AppHarness.openDrawer(main).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            // Items the app has hidden are left out, so only what the user can tap is listed.
            if (drawer.getItem(i).isVisible()) {
                System.out.println("  " + drawer.getItem(i).getTitle());
            }
        }
    }
}
