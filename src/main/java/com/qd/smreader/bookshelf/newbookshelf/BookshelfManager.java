/*
 * Keeps the ids in the bookshelf settings file under ids and tells registered listeners about
 * every add; listeners live only in this in-memory singleton.
 */
package com.qd.smreader.bookshelf.newbookshelf;

import android.text.TextUtils;

import com.qd.smreader.util.SettingUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The shelf's book ids, kept in settings joined by commas.
 */
public final class BookshelfManager {
    public interface BookshelfListener {
        void onBookAdded(String bookId);
    }

    private static final BookshelfManager instance = new BookshelfManager();
    private final ArrayList<BookshelfListener> listeners = new ArrayList<BookshelfListener>();

    public static BookshelfManager getInstance() {
        return instance;
    }

    public String getBookIds() {
        return SettingUtils.getString("bookshelf", "ids", "");
    }

    /**
     * withDeleted is kept for callers; deleted books are not kept apart here.
     */
    public boolean isInBookshelf(String bookId, boolean withDeleted) {
        // Splits the stored text on commas and matches whole ids, so in 12,34 the id 34 is found
        // but 3 is not.
        return Arrays.asList(getBookIds().split(",")).contains(bookId);
    }

    public void add(String bookId) {
        // An id already present is not appended again, so the list has no duplicates; adding 34 to
        // 12 stores 12,34.
        if (!isInBookshelf(bookId, false)) {
            String ids = getBookIds();
            SettingUtils.putValue("bookshelf", "ids", TextUtils.isEmpty(ids) ? bookId : ids + "," + bookId, String.class);
        }
        // Listeners hear of the add even when the book was already there. Iterating a copy lets a
        // listener remove itself during its callback.
        for (BookshelfListener listener : new ArrayList<BookshelfListener>(listeners)) {
            listener.onBookAdded(bookId);
        }
    }

    public void addListener(BookshelfListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BookshelfListener listener) {
        listeners.remove(listener);
    }
}
