/*
 * Shows one document file on screen as a column of image views and offers print and email for it.
 * onCreate takes filePath from the intent extras or, failing that, from a Document it downloads
 * first. showFile then picks PDF or image from the given type or from the file extension.
 * PdfRenderer draws the PDF pages into bitmaps, and Glide loads images. The options menu depends
 * on isPdf and filePath, so it is rebuilt through invalidateOptionsMenu once a download has
 * finished.
 */
package com.cytario.accelabox.activities.documents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.Document;
import com.cytario.accelabox.PdfDocumentAdapter;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Shows one local PDF (every page) or image. The file comes from the "filePath" extra, from the
 * "filepathnoindex" / "filetypenoindex" extras, or else from Common.passingInspection's document
 * at Common.passingIndex, downloaded first when it came from the server. A PDF can be printed
 * through PdfDocumentAdapter, and with the "sendemail" extra the file can be emailed, naming the
 * "inspectorFullName" extra.
 */
public class ActivityDocumentView extends MyAppCompatActivity {

    /**
     * Ids for the menu items added in code; they only need to differ from each other and from
     * android.R.id.home.
     */
    private static final int MENU_ITEM_PRINT = 1;
    private static final int MENU_ITEM_EMAIL = 2;

    /**
     * Each PDF page, or the single image, becomes one child view here, from top to bottom.
     */
    LinearLayout linearLayoutPages;
    private String filePath;
    private Document document;
    /**
     * Set by showFile; the menu reads it to offer print, and sendEmail reads it to choose the MIME
     * type.
     */
    private boolean isPdf;

    /**
     * Returns the extension of a file path or name without the dot, in lower case, as
     * MimeTypeMap.getMimeTypeFromExtension expects: "/a/Report.PDF" gives "pdf". A name without a
     * dot gives "".
     */
    public static String fileExt(String url) {
        // lastIndexOf returns -1 when there is no slash, so adding 1 starts at 0 and the whole
        // string is taken as the name.
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The dot is searched only within the name, so "/a.b/file" gives "" rather than "b/file".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_view);
        setupActionBar();
        linearLayoutPages = findViewById(R.id.linearLayoutPages);

        filePath = getIntent().getStringExtra("filePath");
        // Null means showFile derives the type from the extension; only the no-index extras supply
        // a type.
        String fileType = null;
        if (filePath == null) {
            filePath = getIntent().getStringExtra("filepathnoindex");
            fileType = getIntent().getStringExtra("filetypenoindex");
        }
        // With neither path extra, Common.passingInspection's documents and Common.passingIndex
        // name the file.
        if (filePath == null) {
            Document retained = (Document) getLastCustomNonConfigurationInstance();
            // After a rotation the retained Document is used, because Common.passingInspection is
            // cleared just below.
            document = retained != null ? retained : Common.passingInspection.getArrayDocuments().get(Common.passingIndex);
            Common.passingInspection = null;
            // A server document not on the device yet is downloaded first, then shown.
            document.downloadFileFromBackEnd(new AccelaTaskNew() {
                @Override
                public void onSuccess(JSONObject response) {
                    // runOnUiThread makes the view changes on the UI thread, whatever thread the
                    // callback runs on.
                    runOnUiThread(() -> {
                        filePath = document.getFilePath();
                        showFile(null);
                        // The menu was built while filePath and isPdf were still unset, so it is
                        // rebuilt to add print and email.
                        invalidateOptionsMenu();
                    });
                }

                @Override
                public void onFailure(String response, int httpStatusCode) {
                }

                @Override
                public void onFinish() {
                }
            });
            // Returns so that showFile is not called before the download has set filePath.
            return;
        }
        showFile(fileType);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Null when the file came from an extra.
        return document;
    }

    private void showFile(String fileType) {
        if (fileType == null) {
            // getMimeTypeFromExtension returns null for an unknown or empty extension, and the
            // file is then treated as an image.
            fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(filePath));
        }
        // Anything other than exactly "application/pdf" takes the image path, so a passed fileType
        // has to be a MIME type, not an extension.
        isPdf = "application/pdf".equals(fileType);

        if (isPdf) {
            showPdf();
        } else {
            ImageView imageView = addPageView();
            Glide.with(this).load(filePath).into(imageView);
        }
    }

    private ImageView addPageView() {
        ImageView imageView = new ImageView(this);
        // Lets the view's height follow the picture's aspect ratio at full width.
        imageView.setAdjustViewBounds(true);
        linearLayoutPages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    /**
     * Renders every page at the screen width onto a white bitmap. A file that cannot be opened
     * leaves the screen empty.
     */
    private void showPdf() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // try-with-resources closes the renderer after the last page, or when opening or rendering
        // throws.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio: a 612x792 page at width 1080 gives
                // 1080*792/612 = 1397 pixels after integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // render draws on top of the bitmap's existing pixels, so the bitmap is filled
                // white first to keep the page from showing as transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page is closed before the next is opened, since PdfRenderer allows only one
                // open page at a time.
                page.close();
                addPageView().setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (isPdf) {
            menu.add(Menu.NONE, MENU_ITEM_PRINT, Menu.NONE, R.string.title_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Email needs both a known file and the caller's "sendemail" opt-in, which defaults to
        // false.
        if (filePath != null && getIntent().getBooleanExtra("sendemail", false)) {
            menu.add(Menu.NONE, MENU_ITEM_EMAIL, Menu.NONE, R.string.title_email).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == MENU_ITEM_PRINT) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // The print job is named after the file, without its directory.
            printManager.print(new File(filePath).getName(), new PdfDocumentAdapter(filePath), null);
        } else if (id == MENU_ITEM_EMAIL) {
            sendEmail();
        }
        return true;
    }

    /**
     * Hands the file to an email app through the FileProvider, with a read grant.
     */
    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A file that is not a PDF is offered as any image type.
        intent.setType(isPdf ? "application/pdf" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailSubjectInspectionReport));
        // The "inspectorFullName" extra fills the format argument of the email text.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.emailTextInspectionReport, getIntent().getStringExtra("inspectorFullName")));
        intent.putExtra(Intent.EXTRA_STREAM, Common.getFileUri(this, new File(filePath)));
        // The content URI from Common.getFileUri, together with the read grant, lets the receiving
        // app open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the email app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.title_email)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
