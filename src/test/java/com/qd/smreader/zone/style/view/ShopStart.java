/*
 * Opens the book shop against the shop server and prints one line per adapter row, listing each
 * form's title and its items' titles. It then draws the activity window into target/bookshop.png.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.qd.smreader.zone.style.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qd.netprotocol.FormEntity;
import com.qd.smreader.zone.BookShopActivity;
import com.qd.smreader.zone.style.StyleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the book shop on the shop's server, prints the home page's rows and writes
 * target/bookshop.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStart {

    @Test
    public void showHomePage() throws Exception {
        ActivityController<BookShopActivity> controller = Shop.open();
        StyleLayout layout = Shop.layout(controller);
        for (int i = 0; i < layout.styleAdapter.getCount(); i++) {
            StringBuilder row = new StringBuilder("row " + i + ":");
            // Each adapter item is a group of forms, so one printed row can list several forms.
            for (FormEntity form : ((StyleHelper.Group) layout.styleAdapter.getItem(i)).forms) {
                row.append(" [").append(form.title).append("]");
                for (FormEntity.StyleForm item : form.dataItemList) {
                    row.append(" ").append(item.title).append(";");
                }
            }
            System.out.println(row);
        }
        View screen = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/bookshop.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/bookshop.png");
    }
}
