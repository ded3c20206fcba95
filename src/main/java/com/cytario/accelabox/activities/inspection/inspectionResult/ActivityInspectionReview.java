/*
 * Shows a read-only HTML summary of one inspection in a WebView: its result status, result
 * comment, attachment count, and the checklist items that have filled custom-form fields or are
 * marked modified. The inspection comes from the static Common.passingInspection, which is cleared
 * once read, or from the retained instance after a configuration change. getContent builds a
 * single-column table as a string, passing model text through escapeHtml. displayData wraps that
 * table in a page with inline body styles and loads it.
 */
package com.cytario.accelabox.activities.inspection.inspectionResult;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.CustomForm;
import com.cytario.accela.datastructures.CustomFormField;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.inspection.reviewChecklist.AdapterChecklists;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

import java.util.ArrayList;

public class ActivityInspectionReview extends MyAppCompatActivity implements ActivityInterface {
    CustomFonts customFontsObject;
    AdapterChecklists adapterChecklists;
    WebView webView;
    private Inspection inspection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        Inspection retained = (Inspection) getLastCustomNonConfigurationInstance();
        // The retained instance is preferred because the static was nulled when the activity was
        // first created.
        inspection = retained != null ? retained : Common.passingInspection;
        Common.passingInspection = null;
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return inspection;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, not only for home.
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        webView = findViewById(R.id.webView);
    }

    @Override
    public void displayData() {
        try {
            // The viewport meta disables user zoom. The body is transparent with zero margin so
            // the table fills the view.
            String contentWithStyling = "<html><meta name='viewport' content='user-scalable=0;' /><head><style></style></head><body style='margin:0; padding:0; background-color:transparent; font-family: avenir; font-size:17px;'>" + getContent() + "</body></html>";
            webView.loadDataWithBaseURL("", contentWithStyling, "text/html", "UTF-8", "");
        } catch (Exception e) {
            if (Common.IS_DEBUGMODE_ON) {
                Log.d("", e.getMessage());
            }
        }
    }

    private String getContent() {
        StringBuilder builder = new StringBuilder();
        // Each section is a header row in the dark blue style followed by a content row. An
        // exception anywhere stops further appending, but the HTML built up to that point is still
        // returned.
        builder.append("<table border='0' cellpadding='5' cellspacing='0' style='width:100%; font-size:17px;'>");
        try {
            builder.append("<tr style='background-color:#002C76; color:white;'>");
            builder.append("<td>");
            builder.append("<b>Result Inspection Status</b>");
            builder.append("</td>");
            builder.append("</tr>");

            builder.append("<tr>");
            builder.append("<td>");
            // A missing result status shows a placeholder; otherwise the nested result value is
            // shown, escaped.
            if (inspection.getInspectionResultStatus() == null) {
                builder.append("<b>- no result status -</b>");
            } else {
                builder.append("<b>" + escapeHtml(inspection.getInspectionResultStatus().getResult().getValue()) + "</b>");
            }
            builder.append("</td>");
            builder.append("</tr>");

            builder.append("<tr style='background-color:#002C76; color:white;'>");
            builder.append("<td>");
            builder.append("<b>Result Comments</b>");
            builder.append("</td>");
            builder.append("</tr>");

            builder.append("<tr>");
            builder.append("<td>");
            // Comments that are empty or contain only whitespace count as none.
            if (inspection.getResultComment() == null || inspection.getResultComment().trim().equals("")) {
                builder.append("- no comments -");
            } else {
                builder.append(escapeHtml(inspection.getResultComment()));
            }
            builder.append("</td>");
            builder.append("</tr>");

            builder.append("<tr style='background-color:#002C76; color:white;'>");
            builder.append("<td>");
            builder.append("<b>Attachments</b>");
            builder.append("</td>");
            builder.append("</tr>");

            builder.append("<tr>");
            builder.append("<td>");
            // Only the number of attachments is shown, not their names.
            if (inspection.getArrayDocuments() == null || !(inspection.getArrayDocuments().size() > 0)) {
                builder.append("- no attachments -");
            } else {
                builder.append(inspection.getArrayDocuments().size() + " attachments");
            }
            builder.append("</td>");
            builder.append("</tr>");

            builder.append("<tr style='background-color:#002C76; color:white;'>");
            builder.append("<td>");
            builder.append("<b>Inspection Checklist</b>");
            builder.append("</td>");
            builder.append("</tr>");

            String checkListColor = "#B07E01";
            // firstTimeChecklist writes a checklist's guide-type heading once per checklist,
            // before its first filled field. firstTimeItem writes an item's value once, before
            // that item's first filled field. firstTimeCF stays true while nothing has been
            // written for the current item.
            boolean firstTimeChecklist = true, firstTimeItem = true, firstTimeCF = true;
            // Counts the modified items within one checklist to alternate their background; it is
            // reset to 1 for each checklist.
            int index = 1;
            String fontColor = "#002C76";
            String labelColor = "#002C76";
            if (inspection.getArrayListChecklists() != null && inspection.getArrayListChecklists().size() > 0) {
                for (Checklist checklist : inspection.getArrayListChecklists()) {
                    ArrayList<ChecklistItem> arrayCLItem = checklist.getArrayChecklistItems();
                    if (arrayCLItem != null && arrayCLItem.size() > 0) {
                        // Reset for each checklist that has items, so each such checklist can get
                        // its own heading.
                        firstTimeChecklist = true;
                        index = 1;
                        for (ChecklistItem checkListItem : arrayCLItem) {
                            ArrayList<CustomForm> arrayCF = checkListItem.getArrayCustomForms();
                            firstTimeItem = true;
                            firstTimeCF = true;
                            if (arrayCF != null && arrayCF.size() > 0) {
                                for (CustomForm customForm : arrayCF) {
                                    ArrayList<CustomFormField> arrayCFField = customForm.getArrayCustomFormField();
                                    if (arrayCFField != null && arrayCFField.size() > 0) {
                                        for (CustomFormField field : arrayCFField) {
                                            // Only fields with a non-null, non-empty user value
                                            // produce a row; each row shows the field id as its
                                            // label and the value below it.
                                            if (field.getUserProvidedValue() != null && !field.getUserProvidedValue().equals("")) {
                                                if (firstTimeChecklist) {
                                                    builder.append("<tr>");
                                                    builder.append("<td>");
                                                    builder.append("<b>" + escapeHtml(checklist.getGuideType().getValue()) + "</b>");
                                                    builder.append("</td>");
                                                    builder.append("</tr>");
                                                    firstTimeChecklist = false;
                                                }
                                                // The item value is written as a colored sub-heading
                                                // above its first filled field.
                                                if (firstTimeItem) {
                                                    builder.append("<tr style='color:" + checkListColor + ";'>");
                                                    builder.append("<td>");
                                                    builder.append(escapeHtml(checkListItem.getCheckListItemValue()));
                                                    builder.append("</td>");
                                                    builder.append("</tr>");
                                                    firstTimeItem = false;
                                                }
                                                firstTimeCF = false;
                                                builder.append("<tr>");
                                                builder.append("<td>");
                                                // labelColor sets the field label color and does not
                                                // change with the stripe values of modified items.
                                                builder.append("<span style='color:" + labelColor + ";'>" + escapeHtml(field.getId()) + "</span><br/>" + escapeHtml(field.getUserProvidedValue()));
                                                builder.append("</td>");
                                                builder.append("</tr>");
                                            }
                                        }
                                    }
                                }
                            }

                            // Modified items are written here whether or not they had filled
                            // fields. When the item had none, firstTimeCF is still true, so the
                            // checklist heading is written right before the item.
                            if (checkListItem.isModified()) {
                                if (firstTimeCF) {
                                    builder.append("<tr>");
                                    builder.append("<td>");
                                    builder.append("<b>" + escapeHtml(checklist.getGuideType().getValue()) + "</b>");
                                    builder.append("</td>");
                                    builder.append("</tr>");
                                    firstTimeCF = false;
                                }
                                // The stripe alternates by modified-item count: index 1 gives
                                // "#f5f5f5", index 2 gives an empty value and so no stripe, and
                                // index 3 gives "#f5f5f5" again.
                                if (index % 2 == 0) {
                                    fontColor = "";
                                } else {
                                    fontColor = "#f5f5f5";
                                }
                                index++;
                                builder.append("<tr style='background-color:" + fontColor + "'>");
                                builder.append("<td>");
                                builder.append(escapeHtml(checkListItem.getCheckListItemValue()));
                                builder.append("</td>");
                                builder.append("</tr>");

                                builder.append("<tr style='background-color:" + fontColor + "'>");
                                builder.append("<td>");
                                // The status line appears only when the user value is non-null and
                                // differs from the original value; an unchanged status writes
                                // nothing.
                                if (checkListItem.getStatus() != null && checkListItem.getStatus().getUserProvidedValue() != null
                                        && !checkListItem.getStatus().getUserProvidedValue().equals(checkListItem.getStatus().getValue())) {
                                    // Shows the status value, then an arrow, then the
                                    // user-provided value, when the user changed it.
                                    builder.append("Status: <b>" + escapeHtml(checkListItem.getStatus().getValue()) + "</b>  → <b>" + escapeHtml(checkListItem.getStatus().getUserProvidedValue()) + "</b></br>");
                                }
                                // A comment line is written only for a non-empty user comment.
                                if (checkListItem.getComment() != null && !TextUtils.isEmpty(checkListItem.getComment().getUserComment())) {
                                    builder.append("Comment: <b>" + escapeHtml(checkListItem.getComment().getUserComment()) + "</b></br> ");
                                }
                                builder.append("</td>");
                                builder.append("</tr>");

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Common.IS_DEBUGMODE_ON) {
                Log.d("", e.getMessage());
            }
        }

        return builder.toString();
    }

    private static String escapeHtml(Object value) {
        // String.valueOf accepts any object, and htmlEncode escapes HTML special characters so
        // that model text cannot change the page markup.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed and consumed; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
