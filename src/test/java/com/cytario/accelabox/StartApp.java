/*
 * Starts the login screen through startLogin, draws it at 480 by 800 pixels, saves it as a PNG,
 * and prints every visible text, so the first screen can be looked at without a device. NATIVE
 * graphics mode makes Robolectric draw real pixels into the bitmap.
 */
package com.cytario.accelabox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app as its host does, MyApplication then the launcher
 * activity, against the agency stand-in, writes target/screen.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = startLogin();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at a fixed size, so it has that size
        // when it is drawn into the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Agency stand-in at " + server.url() + "; screen written to target/screen.png");
        printTexts(root);
    }

    /**
     * Walks the view tree depth-first in child order and prints each visible TextView's text, or
     * its hint in brackets when the text is empty. A hidden TextView is skipped, but a ViewGroup's
     * children are visited even when the group itself is hidden.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Empty text with a null hint prints nothing, while an empty hint string still prints
            // "[]".
            if (text.length() > 0 || hint != null) {
                System.out.println(text.length() > 0 ? text : "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
