package com.teltero.teltero.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * A district of the location tree with its upazilas.
 */
@Accessors(prefix = "")
@Getter @Setter
public class District {
    private int id;
    private String name;
    private String bn_name;
    private List<Upazilla> upzilas = new ArrayList<>();

    public District() {
    }

    /** Spinner placeholder: the localised text is bn_name, the English one name. */
    public District(int id, String bn_name, String name) {
        this.id = id;
        this.bn_name = bn_name;
        this.name = name;
    }
}
