package com.teltero.teltero.holder;

import com.teltero.teltero.model.Faq;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One page of a paged list (FAQ, officer questions, stories), read by Gson.
 */
@Accessors(prefix = "")
@Getter @Setter
public class AllFaq {
    private List<Faq> data = new ArrayList<>();
    private int last_page;
}
