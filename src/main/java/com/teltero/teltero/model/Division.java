package com.teltero.teltero.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * A division of the location tree (api/all_loc) with its districts.
 */
@Accessors(prefix = "")
@Getter @Setter
public class Division {
    private int id;
    private String name;
    private String bn_name;
    private List<District> districts = new ArrayList<>();

    public Division() {
    }

    /** Spinner placeholder: the localised text is bn_name, the English one name. */
    public Division(int id, String bn_name, String name) {
        this.id = id;
        this.bn_name = bn_name;
        this.name = name;
    }
}
