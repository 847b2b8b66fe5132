/*
 * Listens for books added to the shelf; when the added id matches the book this callback was made
 * for, it has the layout show its in-shelf state, and it ignores other ids.
 */
package com.qd.smreader.zone.style.view;

import com.qd.smreader.bookshelf.newbookshelf.BookshelfManager;

/**
 * Switches the detail bottom view to its on-the-shelf state once its book is added.
 */
final class BookshelfCallback implements BookshelfManager.BookshelfListener {
    final StyleLayout layout;
    final String bookId;

    BookshelfCallback(StyleLayout styleLayout, String id) {
        layout = styleLayout;
        bookId = id;
    }

    @Override
    public final void onBookAdded(String id) {
        if (bookId.equals(id)) {
            layout.showInShelfState();
        }
    }
}
