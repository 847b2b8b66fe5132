/*
 * Builds a bar holding both an add-to-shelf button and an in-shelf label, and shows exactly one of
 * them according to whether BookshelfManager has the book when the view is made.
 */
package com.qd.smreader.zone.style.view.form;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.novelbook.R;
import com.qd.smreader.bookshelf.newbookshelf.BookshelfManager;

/**
 * The detail page's floating bar: an add-to-shelf button, or a label once the book is on the shelf.
 */
public class MockDetailBottomFormView extends LinearLayout {
    public static final int ID_ADD_SHELF = R.id.add_shelf;
    public static final int ID_IN_SHELF = R.id.in_shelf;

    public MockDetailBottomFormView(Context context, String bookId) {
        super(context);
        boolean inShelf = BookshelfManager.getInstance().isInBookshelf(bookId, false);
        Button add = new Button(context);
        add.setId(ID_ADD_SHELF);
        add.setText(R.string.add_shelf);
        add.setVisibility(inShelf ? View.GONE : View.VISIBLE);
        // The click only asks BookshelfManager to add the book; this view does not switch its own
        // children, and the public ids make both of them findable by id.
        add.setOnClickListener(v -> BookshelfManager.getInstance().add(bookId));
        addView(add);
        TextView label = new TextView(context);
        label.setId(ID_IN_SHELF);
        label.setText(R.string.in_shelf);
        label.setBackgroundResource(R.color.row_background);
        label.setVisibility(inShelf ? View.VISIBLE : View.GONE);
        addView(label);
    }
}
