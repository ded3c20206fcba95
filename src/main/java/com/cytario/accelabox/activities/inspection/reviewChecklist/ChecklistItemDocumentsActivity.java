/*
 * Edits one checklist item's comment and document list, working on the item that ChecklistManager
 * returns as selected. New files from the camera, the gallery or a document picker are written
 * into the item's documents directory and added as Documents, and each one flags the item
 * modified. In edit mode, checked documents are deleted along with their files. AdapterDocuments
 * shows the item's own document list, so every add or delete changes that list and displayData
 * only refreshes it. The comment is compared and stored when the screen is left through
 * onBackPressed, which the back key, the up button and the Home item all use.
 */
package com.cytario.accelabox.activities.inspection.reviewChecklist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.Document;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.ChecklistManager;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.activities.documents.AdapterDocuments;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.RealPathUtil;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import org.json.JSONObject;

/**
 * Comment and documents of the checklist item selected in ChecklistManager. Photos and files are
 * added to the item's documents directory and the item is flagged modified, so the items screen's
 * Submit uploads them. Local documents can be removed in edit mode. Menu Home returns RESULT_OK
 * with AppConstants.Key_TAG_HOME, which the items screen passes up to unwind to home.
 */
public class ChecklistItemDocumentsActivity extends MyAppCompatActivity {

    EditText editTextComment;
    ListView listView;
    TextView textviewMessage;
    FloatingActionButton floatingActionButtonAdd, floatingActionButtonDelete;
    MenuItem menuItemEdit, menuItemCancel;
    AdapterDocuments adapterDocuments;

    /**
     * All edits go to the object returned by getSelectedChecklistItem; no result carries them
     * back.
     */
    private ChecklistItem checklistItem;
    // Set when the camera is opened, read when its result comes back.
    private String newFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_item_documents);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        // newFileName is restored here from onSaveInstanceState, because this activity may be
        // destroyed while the camera app runs.
        if (savedInstanceState != null) {
            newFileName = savedInstanceState.getString("newFileName");
        }
        checklistItem = ChecklistManager.getInstance().getSelectedChecklistItem();
        // The camera and the copies write into this shared directory, which may not exist yet.
        new File(checklistItem.getDocumentsDirectory()).mkdirs();

        editTextComment = findViewById(R.id.editTextComment);
        listView = findViewById(R.id.listView);
        textviewMessage = findViewById(R.id.textViewMessage);
        floatingActionButtonAdd = findViewById(R.id.floatingActionButtonAdd);
        floatingActionButtonDelete = findViewById(R.id.floatingActionButtonDelete);
        listView.setOnItemClickListener(itemClickListener);
        floatingActionButtonAdd.setOnClickListener(v -> showAddDialog());
        floatingActionButtonDelete.setOnClickListener(v -> deleteSelectedDocuments());

        // A null comment leaves the field empty; onBackPressed then compares against "".
        if (checklistItem.getComment() != null) {
            editTextComment.setText(checklistItem.getComment().getUserComment());
        }
        displayData();
    }

    /**
     * The adapter is built once over the item's list itself, so later calls only notify it of
     * changes made in that list.
     */
    public void displayData() {
        if (adapterDocuments == null) {
            adapterDocuments = new AdapterDocuments(this, checklistItem.getDocuments(), checkedChangeListener);
            listView.setAdapter(adapterDocuments);
        } else {
            adapterDocuments.notifyDataSetChanged();
        }
        // The empty message is toggled on every refresh, because adds and deletes change the
        // count.
        if (checklistItem.getDocuments().size() > 0) {
            textviewMessage.setVisibility(View.GONE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText(getString(R.string.messageDocumentsNotFound));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_with_cancel, menu);
        getMenuInflater().inflate(R.menu.menu_activity_inspection_checklistitems, menu);
        // Only Home is taken from the items screen's menu.
        menu.removeItem(R.id.refresh);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        menuItemCancel = menu.findItem(R.id.menuItemCancel);
        // disableEditing touches both the menu items and the adapter, so it can run only once both
        // exist; the adapter is created in onCreate, which runs before the menu is built.
        disableEditing();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menuItemEdit) {
            enableEditing();
        } else if (itemId == R.id.menuItemCancel) {
            disableEditing();
        } else if (itemId == R.id.menuItemHome) {
            // Leaving through onBackPressed still stores the comment before the result returns.
            setResult(RESULT_OK, new Intent().putExtra(AppConstants.Key_TAG_HOME, true));
            onBackPressed();
        }
        return true;
    }

    /**
     * View mode, set after the menu is built and after each delete: the add button is shown and
     * the delete button hidden.
     */
    public void disableEditing() {
        menuItemEdit.setVisible(true);
        menuItemCancel.setVisible(false);
        floatingActionButtonAdd.setVisibility(View.VISIBLE);
        floatingActionButtonDelete.setVisibility(View.GONE);
        adapterDocuments.setDisplayModeEdit(false);
        adapterDocuments.notifyDataSetChanged();
    }

    /**
     * Edit mode swaps the two buttons, and row taps stop opening documents while it lasts.
     */
    public void enableEditing() {
        menuItemEdit.setVisible(false);
        menuItemCancel.setVisible(true);
        floatingActionButtonAdd.setVisibility(View.GONE);
        floatingActionButtonDelete.setVisibility(View.VISIBLE);
        adapterDocuments.setDisplayModeEdit(true);
        adapterDocuments.notifyDataSetChanged();
    }

    private void showAddDialog() {
        new MaterialDialog.Builder(this)
                .title("Please Select")
                .items("Capture Image", "Import Image", "Import Document")
                .positiveText("Cancel")
                .itemsCallback((dialog, itemView, which, text) -> {
                    // which is the position in the items list: 0 opens the camera, 1 the gallery
                    // and 2 the document import.
                    if (which == 0) {
                        openCamera();
                    } else if (which == 1) {
                        // The gallery reply is matched on REQUESTCODE_GALLERY_IMAGE in
                        // onActivityResult.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppConstants.REQUESTCODE_GALLERY_IMAGE);
                    } else {
                        Common.openImportDocumentIntent(this);
                    }
                }).show();
    }

    private void openCamera() {
        if (!UsefulMethods.isOpeningCameraAllowed(this)) {
            // Without the permission only the request is made; onRequestPermissionsResult calls
            // openCamera again once it is granted.
            UsefulMethods.requestCameraPermissionGranted(this);
        } else {
            // openCameraForImage returns the file name it chose; onActivityResult joins it to the
            // directory to find the photo.
            newFileName = UsefulMethods.openCameraForImage(this, checklistItem.getDocumentsDirectory());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = null;
        if (requestCode == AppConstants.REQUESTCODE_CAMERA_FOR_IMAGE && resultCode == RESULT_OK) {
            // Directory and name are joined by plain concatenation, so getDocumentsDirectory has
            // to end with a separator, as it must in the two branches below.
            filePath = checklistItem.getDocumentsDirectory() + newFileName;
            UsefulMethods.resamplePhoto(filePath);
        } else if (requestCode == AppConstants.REQUESTCODE_GALLERY_IMAGE && data != null) {
            // A gallery image is copied under a new generated name with a .jpeg extension,
            // whatever its source, and is then resampled like a camera photo.
            filePath = checklistItem.getDocumentsDirectory() + UsefulMethods.generateFileName("Image") + ".jpeg";
            UsefulMethods.copyFileUsingUri(getContentResolver(), data.getData(), filePath);
            UsefulMethods.resamplePhoto(filePath);
        } else if (requestCode == AppConstants.REQUESTCODE_DOCUMENT_IMPORT && resultCode == RESULT_OK && data != null) {
            // A picked document keeps its own file name; a null path from getRealPath adds
            // nothing.
            String path = RealPathUtil.getRealPath(this, data.getData());
            if (path != null) {
                filePath = checklistItem.getDocumentsDirectory() + new File(path).getName();
                // Any earlier file with the same name in the directory is deleted before the copy.
                new File(filePath).delete();
                UsefulMethods.copyFile(path, filePath);
            }
        }
        if (filePath != null) {
            // Local documents of modified items are what the items screen's Submit uploads.
            checklistItem.addDocument(new Document(filePath, "OFD-PHOTOS"));
            checklistItem.setModified(true);
            // The refresh picks up the Document just added to the list the adapter shows.
            displayData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_OPEN_CAMERA) {
            // An empty grantResults, which Android returns when the request is interrupted, counts
            // as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "Need permission to open camera", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("newFileName", newFileName);
    }

    /**
     * Removes the checked documents and their files. Only local documents can be checked.
     */
    private void deleteSelectedDocuments() {
        // i-- after a removal re-checks the index that the next document has moved into: with
        // checked items at 1 and 2, removing 1 shifts the other to 1, which is then checked again.
        for (int i = 0; i < checklistItem.getDocuments().size(); i++) {
            if (checklistItem.getDocuments().get(i).isSelected()) {
                checklistItem.getDocuments().get(i).getFile().delete();
                checklistItem.getDocuments().remove(i);
                i--;
            }
        }
        // The screen returns to view mode after every delete, even when nothing was checked.
        disableEditing();
        displayData();
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox tag is the row position, so the flag is set on the document at that
            // index of the item's list.
            checklistItem.getDocuments().get((int) buttonView.getTag()).setSelected(isChecked);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap does nothing, so rows can be checked without opening documents.
            if (adapterDocuments.isDisplayModeEdit())
                return;
            Document document = checklistItem.getDocuments().get(position);
            // PDFs and images open in-app once downloaded; other types go to an external viewer.
            if (document.getType().equals("application/pdf") || document.getType().equals("image/x-png") || document.getType().equals("image/jpeg")) {
                document.downloadFileFromBackEnd(new AccelaTaskNew() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success the viewer opens with the path the download left in the
                        // Document.
                        Intent intent = new Intent(ChecklistItemDocumentsActivity.this, ActivityDocumentView.class);
                        intent.putExtra("filePath", document.getFilePath());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes from the extension through fileExt; an unknown extension
                    // leaves it null.
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ActivityDocumentView.fileExt(document.getFilePath()));
                    intent.setDataAndType(Common.getFileUri(ChecklistItemDocumentsActivity.this, new File(document.getFilePath())), mime);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Keeps an edited comment on the item and flags it modified, so it is sent with the
     * checklist.
     */
    @Override
    public void onBackPressed() {
        String comment = editTextComment.getText().toString();
        // A missing comment counts as "", so leaving the field empty on an item without a comment
        // changes nothing.
        String oldComment = checklistItem.getComment() == null ? "" : checklistItem.getComment().getUserComment();
        if (!comment.equals(oldComment)) {
            checklistItem.updateComment(comment);
            checklistItem.setModified(true);
        }
        // super runs last, so the item is updated before the screen closes.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed, so the comment is stored the same way as with
        // the up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
