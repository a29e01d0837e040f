package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One choice in a list of options: a store filter (label and item count) or a video's caption or
 * quality (label and its language key or URL), and whether it is chosen.
 */
public class FiltersEntity implements Serializable {
    private String label = "";
    private String languageKey = "";
    private int count;
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
