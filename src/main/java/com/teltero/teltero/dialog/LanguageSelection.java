/*
 * Shows a language picker as a dialog: checking a radio button reveals a confirm button, and
 * confirming saves a flag, switches the app locale and restarts MainActivity. The language is
 * taken from the checked button's label, so the click handler acts only on labels reading "Bangla"
 * or "English" in any letter case. Preferences come from the private "MyPref" file, which
 * OpinionInput also reads.
 */
package com.teltero.teltero.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.customInterface.CommunicatorFragmentInterface;
import com.zeugmasolutions.localehelper.LocaleHelper;

import java.util.Locale;

public class LanguageSelection extends DialogFragment {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context context;
    private View view;
    private RadioGroup rgLanguage;
    private RadioButton rbEng;
    private RadioButton rbBang;
    private String language;
    private TextView btnLanguage;
    private CommunicatorFragmentInterface myCommunicator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.language_selection, container, true);
        context = getActivity();
        // getActivity() is non-null while onCreateView runs, and the preferences lookup depends on
        // that.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        initUi();
        return view;
    }

    // Dialog UI Initialization
    private void initUi() {
        btnLanguage = view.findViewById(R.id.btnLanguage);
        rgLanguage = view.findViewById(R.id.rgLSelect);
        rbBang = rgLanguage.findViewById(rgLanguage.getCheckedRadioButtonId());
        rbEng = rgLanguage.findViewById(rgLanguage.getCheckedRadioButtonId());

        // The confirm button stays hidden until a language is checked, so its click handler never
        // sees language still null.
        btnLanguage.setVisibility(View.GONE);
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rbChange = group.findViewById(checkedId);
                if (rbChange.isChecked()) {
                    btnLanguage.setVisibility(View.VISIBLE);
                    // Stores the label text itself, trimmed, which the click handler compares
                    // against the two language names.
                    language = rbChange.getText().toString().trim();
                }
            }
        });
        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches save the same flag and differ only in the locale handed to
                // LocaleHelper. A label matching neither name goes straight to dismissing.
                if (language.equalsIgnoreCase("BANGLA")) {
                    // apply() writes to disk asynchronously but updates the in-memory preferences
                    // at once, so the restarted activity already sees "Y".
                    editor.putString("SET_LANGUAGE", "Y");
                    editor.apply();

                    // Bangla is mapped to Locale.ROOT rather than a Bengali locale, so the strings
                    // shown are whichever the app's unqualified default resources provide.
                    LocaleHelper.INSTANCE.setLocale(getContext(), Locale.ROOT);
                    // Skipped if the fragment has already lost its activity. The flag and locale
                    // are still saved, but no restart happens.
                    if (getActivity() != null) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // CLEAR_TASK together with NEW_TASK discards the current task, so every
                        // screen is rebuilt under the new locale. setFlags above first replaces
                        // any existing flags, then these two are added.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        getActivity().finish();
                    }
                } else if (language.equalsIgnoreCase("ENGLISH")) {
                    editor.putString("SET_LANGUAGE", "Y");
                    editor.apply();

                    // Same restart sequence as the Bangla branch, with English as the locale.
                    LocaleHelper.INSTANCE.setLocale(getContext(), Locale.ENGLISH);
                    if (getActivity() != null) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        getActivity().finish();
                    }
                }
                // Runs after either branch, including the restart path, and also when the label
                // matches neither language.
                getDialog().dismiss();
            }
        });
    }

}
