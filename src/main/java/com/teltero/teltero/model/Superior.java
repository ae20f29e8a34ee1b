package com.teltero.teltero.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * An officer a question can be forwarded to, read by Gson.
 */
@Accessors(prefix = "")
@Getter @Setter
public class Superior {
    private int id;
    private String name;
    private String location_name;
}
