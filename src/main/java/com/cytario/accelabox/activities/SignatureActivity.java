/*
 * Captures a customer signature and an inspector signature for an inspection and stores them on it
 * as JPEG documents. The inspection arrives through Common.passingInspection, which onCreate reads
 * and then clears, and onRetainCustomNonConfigurationInstance keeps it across configuration
 * changes. onCreate reloads any earlier signatures into the two pads, and the pad listeners and
 * clear buttons keep signatureOne and signatureTwo in step with what is drawn. Only when the user
 * backs out does onBackPressed rebuild the signature list, write the files and return the
 * inspection as the result.
 */
package com.cytario.accelabox.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.Common;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class SignatureActivity extends AppCompatActivity {

    /**
     * Handed back to the caller in the result intent; its signature list is rebuilt from scratch
     * in onBackPressed.
     */
    Inspection inspection;
    private SignaturePad signaturePadOne;
    private SignaturePad signaturePadTwo;
    /**
     * Last bitmap taken from pad one, or null when nothing is signed or the pad was cleared; a
     * null here means no customer document is written.
     */
    private Bitmap signatureOne;
    private Bitmap signatureTwo;

    EditText firstName;
    EditText lastName;
    EditText firstNameTwo;
    EditText lastNameTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        Button buttonClearOne = findViewById(R.id.button_clear);
        Button buttonClearTwo = findViewById(R.id.button_clear_two);
        // Clearing a pad also nulls its bitmap, so onBackPressed drops that signature instead of
        // saving the old one.
        buttonClearTwo.setOnClickListener(view -> {
            signaturePadTwo.clear();
            signatureTwo = null;
        });
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        firstNameTwo = findViewById(R.id.first_name_two);
        lastNameTwo = findViewById(R.id.last_name_two);

        signaturePadTwo = findViewById(R.id.signature_pad_two);
        // After a rotation the static hand-off is already null, so the retained instance has to be
        // preferred over Common.passingInspection.
        Inspection retained = (Inspection) getLastCustomNonConfigurationInstance();
        inspection = retained != null ? retained : Common.passingInspection;
        // Cleared so the same inspection is not handed to a later, unrelated launch of this
        // screen.
        Common.passingInspection = null;
        signaturePadOne = findViewById(R.id.signature_pad_one);
        signaturePadOne.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // Copies the drawing each time signing ends, so the field holds the latest
                // signature.
                signatureOne = signaturePadOne.getSignatureBitmap();

            }

            @Override
            public void onClear() {

            }
        });
        signaturePadTwo.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                signatureTwo = signaturePadTwo.getSignatureBitmap();

            }

            @Override
            public void onClear() {

            }
        });
        buttonClearOne.setOnClickListener(view -> {
            signaturePadOne.clear();
            signatureOne = null;
        });
        // onBackPressed adds the customer entry before the inspector entry, either one missing when
        // its pad was cleared. So pad one takes index 0 unless that is the inspector's, and pad two
        // takes the last entry when that is the inspector's.
        String inspectorSignatureName = inspection.getId() + " - Inspector Signature.jpeg";
        // Example: with only the inspector entry saved, index 0 and the last index are the same
        // document; pad one skips it by its name and pad two loads it. With only a customer entry,
        // pad one loads it and pad two finds no inspector name.
        if (inspection.getArraySignatures().size() > 0) {
            Document signatureDocumentOne = inspection.getArraySignatures().get(0);
            if (signatureDocumentOne != null && !signatureDocumentOne.getName().equals(inspectorSignatureName)) {
                // Only the pad and the bitmap field are restored; the name fields start empty
                // again.
                signatureOne = BitmapFactory.decodeFile(signatureDocumentOne.getFilePath());
                signaturePadOne.setSignatureBitmap(signatureOne);
            }

            Document signatureDocumentTwo = inspection.getArraySignatures().get(inspection.getArraySignatures().size() - 1);
            if (signatureDocumentTwo != null && signatureDocumentTwo.getName().equals(inspectorSignatureName)) {
                signatureTwo = BitmapFactory.decodeFile(signatureDocumentTwo.getFilePath());
                signaturePadTwo.setSignatureBitmap(signatureTwo);
            }

        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return inspection;
    }

    /**
     * Makes a copy of bitmapSignature with the same size and config, draws TEXT_INFO on it and
     * shows that copy in view; bitmapSignature itself is left unchanged and nothing is returned.
     * The text is 40 pixels high, starts 10 pixels from the left, and margin is its baseline in
     * pixels from the top.
     */
    public void drawTextOnImage(SignaturePad view, Bitmap bitmapSignature, final String TEXT_INFO, int margin) {
        Bitmap.Config bitmapConfig = bitmapSignature.getConfig();//image configuration
        Bitmap imWatermark = Bitmap.createBitmap(bitmapSignature.getWidth(), bitmapSignature.getHeight(), bitmapConfig); //blank bitmap with the original's size
        Canvas canvas = new Canvas(imWatermark);
        //copy the original image onto the new bitmap
        canvas.drawBitmap(bitmapSignature, 0, 0, null);
        //text size in pixel
        float textSize = 40.f;
        //now define the text color
        Paint bmText = new Paint();
        bmText.setColor(Color.BLACK);
        bmText.setStyle(Paint.Style.FILL);
        bmText.setTextSize(textSize);

        canvas.drawText(TEXT_INFO, 10, margin, bmText); //draw text to canvas with margin set from left and top
        view.setSignatureBitmap(imWatermark);
    }

    @Override
    public void onBackPressed() {
        // Starting from an empty list means each back press stores at most one customer and one
        // inspector entry, in that order, which onCreate relies on when it reloads them.
        inspection.getArraySignatures().clear();
        if (signatureOne != null) {
            String nameImage = inspection.getId() + " - Customer Signature.jpeg";
            drawTextOnImage(signaturePadOne, signatureOne, firstName.getText().toString(), 35);
            drawTextOnImage(signaturePadOne, signatureOne, lastName.getText().toString(), 70);
            String filePath = saveBitmapToLocal(signatureOne, nameImage);
            // The document's file path is the directory returned by saveBitmapToLocal; the file
            // name is set separately below.
            Document signatureDocument = new Document(new JSONObject(), inspection.getId(), filePath);
            signatureDocument.setFileName(nameImage);
            signatureDocument.setType("image/jpeg");
            signatureDocument.setName(nameImage);
            signatureDocument.setEntityType("Inspection");
            inspection.addSignature(signatureDocument);
        }
        if (signatureTwo != null) {
            String nameImage = inspection.getId() + " - Inspector Signature.jpeg";
            drawTextOnImage(signaturePadTwo, signatureTwo, firstNameTwo.getText().toString(), 35);
            drawTextOnImage(signaturePadTwo, signatureTwo, lastNameTwo.getText().toString(), 70);
            String filePath = saveBitmapToLocal(signatureTwo, nameImage);
            Document signatureDocument = new Document(new JSONObject(), inspection.getId(), filePath);
            signatureDocument.setFileName(nameImage);
            signatureDocument.setType("image/jpeg");
            signatureDocument.setName(nameImage);
            signatureDocument.setEntityType("Inspection");
            inspection.addSignature(signatureDocument);
        }

        // The caller reads the inspection back from the extra named test.
        setResult(RESULT_OK, getIntent().putExtra("test", inspection));
        super.onBackPressed();
    }

    /**
     * Writes bitmap as a quality-90 JPEG into req_images under the app's external file path and
     * returns that directory with a trailing slash, not the file path. An existing file with the
     * same name is deleted first, so signing again replaces it. Write errors are printed and
     * swallowed, so the directory path is returned even when no file was written.
     */
    private String saveBitmapToLocal(Bitmap bitmap, String nameImage) {
        File imagesDirectory = new File(AppFilePaths.getAppFilePath().getExternalFilePath() + "/req_images");
        imagesDirectory.mkdirs();
        File photoFile = new File(imagesDirectory, nameImage);
        if (photoFile.exists()) {
            photoFile.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoFile.getParent() + "/";
    }
}
