/*
 * Carries a paged list's form together with its page index, page size and record count.
 */
package com.qd.smreader.zone.style;

import com.qd.netprotocol.FormEntity;

/**
 * The paged form of a page and how far it is loaded.
 */
public final class PageInfo {
    public int pageIndex;
    public int pageSize;
    public int recordNum;
    public FormEntity data;
}
