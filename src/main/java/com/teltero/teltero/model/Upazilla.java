package com.teltero.teltero.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * An upazila of the location tree with its unions.
 */
@Accessors(prefix = "")
@Getter @Setter
public class Upazilla {
    private int id;
    private String name;
    private String bn_name;
    private List<Tiny> unions = new ArrayList<>();

    public Upazilla() {
    }

    /** Spinner placeholder: the localised text is bn_name, the English one name. */
    public Upazilla(int id, String bn_name, String name) {
        this.id = id;
        this.bn_name = bn_name;
        this.name = name;
    }
}
