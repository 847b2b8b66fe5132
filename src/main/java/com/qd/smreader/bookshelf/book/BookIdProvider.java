/*
 * Singleton that forwards to BookshelfManager.getBookIds, so it returns the same comma-joined ids,
 * or an empty string for an empty shelf.
 */
package com.qd.smreader.bookshelf.book;

import com.qd.smreader.bookshelf.newbookshelf.BookshelfManager;

public final class BookIdProvider {
    private static final BookIdProvider instance = new BookIdProvider();

    public static BookIdProvider getInstance() {
        return instance;
    }

    /**
     * The shelf's book ids joined by commas.
     */
    public String getBookIds() {
        return BookshelfManager.getInstance().getBookIds();
    }
}
