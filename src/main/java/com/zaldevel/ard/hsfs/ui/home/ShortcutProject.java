/*
 * Section entry whose second constructor sets isHeader explicitly and also stores the header value
 * in t, so HotAdapter can read t for header rows and item rows alike.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.chad.library.adapter.base.entity.SectionEntity;

public class ShortcutProject<T> extends SectionEntity<T> {

    public ShortcutProject(T t) {
        super(t);
    }

    public ShortcutProject(boolean isHeader, T header) {
        super(header);
        this.isHeader = isHeader;
        this.t = header;
    }
}
