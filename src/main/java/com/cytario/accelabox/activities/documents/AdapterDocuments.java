/*
 * A list adapter that turns each Document into one row showing its date, name, type, group and
 * category, plus an icon chosen from its MIME type. A document that is local or already downloaded
 * gets a real thumbnail from its file path. A backend document not yet on disk starts a download
 * from inside getView, and both download callbacks call notifyDataSetChanged so the row is redrawn
 * with its new state. Rows for non-backend documents offer a rename dialog, and in edit mode a
 * selection checkbox. The checkbox reports changes to a listener supplied by the caller, and the
 * row position is stored in the checkbox tag so that listener can find the document.
 */
package com.cytario.accelabox.activities.documents;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.Document;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterDocuments extends ArrayAdapter<Document> {
    /**
     * The same list object handed to the superclass; getView indexes it directly by position, so
     * the caller's edits to it show up after notifyDataSetChanged.
     */
    private final ArrayList<Document> arrayListDocuments;
    private final Context myContext;
    /**
     * Attached once to each newly inflated checkbox and kept across recycling; it finds the row
     * through the Integer position tag set in getView.
     */
    private final CompoundButton.OnCheckedChangeListener checkChangeListner;
    /**
     * Decides checkbox visibility in getView, so a change only shows once rows are rebound.
     */
    private boolean displayModeEdit = false;
    CustomFonts customFontsObject;

    public AdapterDocuments(Context context, ArrayList<Document> arrayListResources, CompoundButton.OnCheckedChangeListener checkChangeListner) {
        super(context, R.layout.row_document, arrayListResources);
        this.customFontsObject = CustomFonts.getCustomFonts(context);
        this.arrayListDocuments = arrayListResources;
        this.checkChangeListner = checkChangeListner;
        this.myContext = context;
    }

    /**
     * The input is pre-filled with the current name, and autoDismiss(false) keeps the dialog open
     * until the callback dismisses it itself.
     */
    private void renameDocument(final Document document){
        new MaterialDialog.Builder(myContext)
                .title("Rename File")
                .content(document.getName())
                .inputType(InputType.TYPE_CLASS_TEXT)
                .autoDismiss(false)
                .input(null, document.getName(), (dialog, input) -> {
                    document.rename(input.toString());
                    dialog.dismiss();
                    // Rebinding the rows puts the new name on screen.
                    notifyDataSetChanged();
                })
                .show();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Document document = arrayListDocuments.get(position);
        ViewHolder viewHolder;

        // Inflation and the findViewById lookups run only for a fresh row; the ViewHolder stored
        // in the tag lets recycled rows skip both.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_document, null);

            viewHolder = new ViewHolder();

            viewHolder.mainView = convertView.findViewById(R.id.mainView);
            viewHolder.textViewDate = convertView.findViewById(R.id.textViewDate);
            viewHolder.getTextViewName = convertView.findViewById(R.id.textViewName);
            viewHolder.imageView = convertView.findViewById(R.id.appCompactImageView);
            viewHolder.imageViewPlayButton = convertView.findViewById(R.id.imageViewPlayButton);
            viewHolder.progressBar = convertView.findViewById(R.id.roundProgress);
            viewHolder.checkbox = convertView.findViewById(R.id.checkboxSelection);
            // Because this listener stays attached, the setChecked call further down fires it
            // whenever a recycled checkbox's state differs from the new document's.
            viewHolder.checkbox.setOnCheckedChangeListener(checkChangeListner);
            viewHolder.buttonRename = convertView.findViewById(R.id.buttonRename);
            viewHolder.textViewCategory =  convertView.findViewById(R.id.category_val);
            viewHolder.textViewGroup =  convertView.findViewById(R.id.group_val);
            viewHolder.textViewType =  convertView.findViewById(R.id.type_val);
            // Fonts are applied once at inflation, since recycled rows keep them.
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebind on every call so a recycled row renames its current document
        viewHolder.buttonRename.setOnClickListener(view -> AdapterDocuments.this.renameDocument(document));

        // Set before setChecked so a listener fired by that call reads this row's position, not
        // the one the recycled view last showed.
        viewHolder.checkbox.setTag(position);
        viewHolder.textViewDate.setText("");
        viewHolder.getTextViewName.setText("");
        // Always hidden here; nothing in this adapter shows it.
        viewHolder.imageViewPlayButton.setVisibility(android.view.View.GONE);


        viewHolder.textViewDate.setText(AppDateFormatMethods.getDisplayDateEEEddMMMyyyyhhmma(document.getDateUploaded()));

        viewHolder.getTextViewName.setText(document.getName());

        // Backend documents cannot be renamed, so the button is hidden for them.
        if(document.isFromBackend()){
            viewHolder.buttonRename.setVisibility(View.GONE);
        }else {
            viewHolder.buttonRename.setVisibility(View.VISIBLE);
        }

        viewHolder.checkbox.setChecked(document.isSelected());

        // Any exception in the binding below is only printed, and the row is returned with
        // whatever was bound up to that point.
        try {
            // Rows alternate colours: positions 0, 2, 4 are light grey and positions 1, 3, 5 are
            // white.
            if ((position % 2) == 0) {
                viewHolder.mainView.setBackgroundColor(ContextCompat.getColor(myContext, R.color.colorLightGrey));
            } else {
                viewHolder.mainView.setBackgroundColor(ContextCompat.getColor(myContext, R.color.color_white));
            }

            viewHolder.imageView.setColorFilter(ContextCompat.getColor(myContext, android.R.color.transparent));
            // Cancels any Glide request still pending for this recycled view, so an image
            // requested for an earlier document cannot land in this row.
            Glide.with(myContext).clear(viewHolder.imageView);

            // Picks a placeholder icon from the MIME type. A null type makes the String switch
            // throw, and the catch below then skips the rest of the binding.
            switch (document.getType()) {
                case "application/pdf":
                    // The PDF icon is loaded with both memory and disk caching turned off.
                    Glide.with(myContext).load(R.drawable.icon_default_pdf).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.imageView);
                    break;
                case "image/x-png":
                case "image/jpeg":
                    viewHolder.imageView.setImageResource(R.mipmap.icondefaultimage);
                    break;
                case "video/mpeg":
                    // The icon is picked from the file name: a name containing both "mp3" and
                    // "mp4" ends up with the video icon, because that check runs second.
                    if (document.getFileName().contains("mp3")) {
                        viewHolder.imageView.setImageResource(R.mipmap.icondefaultaudio);
                    }
                    if (document.getFileName().contains("mp4")) {
                        viewHolder.imageView.setImageResource(R.mipmap.icondefaultvideo);
                    }
                    break;
                case "application/vnd.ms-excel":
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    // Office and text icons are set only when document import is enabled in
                    // AppSettings; otherwise this switch sets no icon for them.
                    if(AppSettings.getAppSettings().isImportDocumentsEnable()) {
                        Glide.with(myContext).load(R.drawable.icon_default_xls).into(viewHolder.imageView);
                    }
                    break;
                case "application/msword":
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    if(AppSettings.getAppSettings().isImportDocumentsEnable()) {
                        Glide.with(myContext).load(R.drawable.icon_default_doc).into(viewHolder.imageView);
                    }
                    break;
                case "application/vnd.ms-powerpoint":
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    if(AppSettings.getAppSettings().isImportDocumentsEnable()) {
                        Glide.with(myContext).load(R.drawable.icon_default_ppt).into(viewHolder.imageView);
                    }
                    break;
                case "text/plain":
                    if(AppSettings.getAppSettings().isImportDocumentsEnable()) {
                        Glide.with(myContext).load(R.drawable.icon_default_txt).into(viewHolder.imageView);
                    }
                    break;
                default:
                    Glide.with(myContext).load("").into(viewHolder.imageView);
                    break;
            }

            // A running download shows only the spinner. Otherwise a backend file not yet on disk
            // starts a download while its attempt count is 0, 1 or 2; at 3 or more no download
            // starts and only the type icon stays.
            if (document.isDownloadingFile()) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                if (document.isFromBackend() && !document.isFileDownloaded()) {
                    if (document.getDownloadAttempt() < 3) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        // The callbacks cast myContext to Activity to reach the UI thread, so the
                        // adapter must be built with an Activity context.
                        document.downloadFileFromBackEnd(new AccelaTaskNew() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                ((Activity) myContext).runOnUiThread(() -> notifyDataSetChanged());
                            }

                            @Override
                            public void onFailure(String message, int code) {
                                ((Activity) myContext).runOnUiThread(() -> notifyDataSetChanged());
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                } else {

                    // Local or downloaded images and videos replace the placeholder with a
                    // thumbnail loaded from the file path; video frames skip both caches.
                    switch (document.getType()) {
                        case "image/x-png":
                        case "image/jpeg":
                            Glide.with(myContext).load(document.getFilePath()).into(viewHolder.imageView);
                            break;
                        case "video/mpeg":
                            Glide.with(myContext).load(document.getFilePath()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.imageView);
                            break;
                    }
                }
            }

            // The checkbox shows only in edit mode and only for non-backend documents, with "-" as
            // its label.
            if (displayModeEdit) {
                if (document.isFromBackend()) {
                    viewHolder.checkbox.setVisibility(View.GONE);
                    viewHolder.checkbox.setText("");
                } else {
                    viewHolder.checkbox.setVisibility(View.VISIBLE);
                    viewHolder.checkbox.setText("-");
                }
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
                viewHolder.checkbox.setText("");
            }

            viewHolder.textViewType.setText(document.getType());
            viewHolder.textViewGroup.setText(document.getGroup());
            viewHolder.textViewCategory.setText(document.getCategory());

        } catch (Exception e) {
            e.printStackTrace();

        }

        return convertView;
    }

    public boolean isDisplayModeEdit() {
        return displayModeEdit;
    }

    /**
     * Only stores the flag; the caller must call notifyDataSetChanged for visible rows to change.
     */
    public void setDisplayModeEdit(boolean displayModeEdit) {
        this.displayModeEdit = displayModeEdit;
    }

    /**
     * Holds the child views of one inflated row and is stored in the row's tag, so a recycled row
     * is bound again without new lookups.
     */
    private static class ViewHolder {
        View mainView;
        AppCompatButton buttonRename;
        TextView textViewDate;
        TextView getTextViewName;
        AppCompatImageView imageView;
        AppCompatImageView imageViewPlayButton;
        ProgressBar progressBar;
        CheckBox checkbox;

        TextView textViewType;
        TextView textViewCategory;

        TextView textViewGroup;
    }

}
