/*
 * Static helpers for a records app. They launch the system document picker, copy a picked file
 * into a record's documents directory and register it on that record, and scan lists held by
 * AccelaConstants for staff, time accounting groups and contact types. They also map record type
 * names to IDs, deep-copy objects through serialization, check email text and open a mail
 * composer. The picker's result Intent is what importDocument takes, so the activity that called
 * openImportDocumentIntent must pass that result on. The lookups return the first match, or null
 * when the list is null, empty or has no match.
 */
package com.cytario.accelabox.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.Address;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.Condition;
import com.cytario.accela.datastructures.Contact;
import com.cytario.accela.datastructures.ContactType;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.CustomTable;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Owner;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accela.datastructures.TimeAccountingGroup;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accela.datastructures.WorkFlowTask;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.datastructures.InspectionScheduleRescheduleDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Common {
	private static ExecutorService executor;
	public static boolean IS_DEBUGMODE_ON = false;
	/**
	 * These public static fields have no writer in this class; any caller can set them, and every
	 * reader sees whatever was written last.
	 */
	public static int passingIndex;
	public static Record passingRecord;
	public static Inspection passingInspection;
	public static Date passingDateReschedule;
	public static WorkFlowTask passingWorkFlowTask;
	public static Owner passingOwner;
	public static CustomMeta passingCustomMeta;
	public static ChecklistItem passingCheckListItem;
	public static Contact passingContact;
	public static CustomTable passingCustomTable;
	public static Address passingAddress;
	public static Condition passingCondition;
	public static ArrayList<InspectionScheduleRescheduleDetail> passingScheduleInspectionDetailArray;
	public static ArrayList<Inspection> passingArrayInspections;
	public static TrustAccount passingTrustAccount;


	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = 
			Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	public static void openImportDocumentIntent(Activity activity){
		// Open the Document Picker
		String[] allowedFiles = new String[]{
				"application/msword",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"application/vnd.ms-powerpoint",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"application/vnd.ms-excel",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"text/plain",
				"application/pdf"
		};
		Intent intentOpenDocument = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intentOpenDocument.setType("*/*");
		intentOpenDocument.addCategory(Intent.CATEGORY_OPENABLE);
		intentOpenDocument.putExtra(Intent.EXTRA_MIME_TYPES, allowedFiles);
		intentOpenDocument.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		try {
			// The picker's result reaches the activity's onActivityResult with this code, so the
			// activity must test for 47 before handing the data to importDocument.
			int REQUEST_CODE_PICK_FILE_TO_OPEN = 47;
			activity.startActivityForResult(Intent.createChooser(intentOpenDocument,
					"Select a File to Upload"),
					REQUEST_CODE_PICK_FILE_TO_OPEN);
		} catch (Exception e) {
			// If the chooser can't be started, the exception is only logged and the user sees
			// nothing.
			Log.d("browseClick", e.toString());
		}
	}

	public static void importDocument(Intent data, Activity activity, Record currentRecord){
		// The content URI is turned into a file system path; a null path skips the import and only
		// the log line below runs.
		String documentPath = RealPathUtil.getRealPath(activity, data.getData());
		if (documentPath != null) {
			// The name, extension and type below come from the file the new Document reports, not
			// from the picked file's path.
			Document document = new Document(new JSONObject(), currentRecord.getId(), currentRecord.getDocumentsDirectory());
			File fileInDirectory = document.getFile();
			document.setDateUploaded(Calendar.getInstance().getTime());
			// Marks the document as created on the device and not yet submitted.
			document.setFromBackend(false);
			document.setSubmitted(false);
			// The extension keeps its dot: a file path ending in "scan.pdf" gives ".pdf".
			document.setExtension(fileInDirectory.getPath().substring(fileInDirectory.getPath().lastIndexOf(".")));
			document.setFileName(fileInDirectory.getName());
			document.setName(fileInDirectory.getName());
			document.setFile(fileInDirectory);

			document.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ActivityDocumentView.fileExt(document.getFilePath())));
			document.setEntityType("Record");


			// The document is put at the front of the record's list before its bytes are copied.
			currentRecord.addDocumentAtZeroIndex(document);
			String destinationPath = currentRecord.getDocumentsDirectory();
			// Plain concatenation, so the directory string must end with a separator: "/docs/"
			// plus "a.pdf" gives "/docs/a.pdf".
			destinationPath += fileInDirectory.getName();
			File file = new File(destinationPath);
			// An older file with the same name is deleted first, so the copy replaces it.
			if (file.exists()) {
				file.delete();
			}
			UsefulMethods.copyFile(documentPath, destinationPath);
		}
		Log.d("DocumentPath", documentPath != null ? documentPath : "Invalid path");
	}

	/**
	 * Appends one more than the record's document count: "Report" with 2 documents gives
	 * "Report3", a null list gives "Report1", and a null record returns the title unchanged.
	 */
	private static String generateFileName(String title, Record r) {
		String fileTitle = title;
		if (r != null) {
			if (r.getArrayDocuments() == null)
				return title + "1";
			else
				fileTitle += r.getArrayDocuments().size() + 1;
		}
		return fileTitle;
	}

	public static String getUserID() {
		return AccelaAPIs.getUserID();
	}
	/**
	 * Finds the staff entry whose ID equals the user ID that AccelaAPIs reports, comparing with
	 * equals.
	 */
	public static Staff getLoggedInUser(){
		if(AccelaConstants.getArrayDepartmentStaff()!=null && AccelaConstants.getArrayDepartmentStaff().size()>0){
			for (int i = 0; i < AccelaConstants.getArrayDepartmentStaff().size(); i++) {
				if(AccelaConstants.getArrayDepartmentStaff().get(i).getId().equals(AccelaAPIs.getUserID())){
					return AccelaConstants.getArrayDepartmentStaff().get(i);
				}
			}
		}
		return null;

	}

	/**
	 * The match is exact and case-sensitive on each group's text.
	 */
	public static TimeAccountingGroup getTimeAccountingGroupByText(String text){
		if(AccelaConstants.getArrayTimeAccountingGroups()!=null && AccelaConstants.getArrayTimeAccountingGroups().size()>0){
			for (int i = 0; i < AccelaConstants.getArrayTimeAccountingGroups().size(); i++) {
				if(AccelaConstants.getArrayTimeAccountingGroups().get(i).getText().equals(text)){
					return AccelaConstants.getArrayTimeAccountingGroups().get(i);
				}
			}
		}
		return null;
	}


	public static Staff getDepartmentStaffByUserID(String userId){
		if(AccelaConstants.getArrayDepartmentStaff()!=null && AccelaConstants.getArrayDepartmentStaff().size()>0){
			for (int i = 0; i < AccelaConstants.getArrayDepartmentStaff().size(); i++) {
				if(AccelaConstants.getArrayDepartmentStaff().get(i).getId().equals(userId)){
					return AccelaConstants.getArrayDepartmentStaff().get(i);
				}
			}
		}
		return null;
	}

	/**
	 * FileProvider needs this authority to match a provider declared in the app manifest; the
	 * application context is passed, not the caller's.
	 */
	public static Uri getFileUri(Context context, File file) {
		return FileProvider.getUriForFile(context.getApplicationContext(), "com.cytario.acarecordviewbox.provider", file);
	}

	/**
	 * Full names are compared exactly, so a difference in spacing or case finds nothing.
	 */
	public static Staff getDepartmentStaffByFullName(String fullName){
		if(AccelaConstants.getArrayDepartmentStaff()!=null && AccelaConstants.getArrayDepartmentStaff().size()>0){
			for (int i = 0; i < AccelaConstants.getArrayDepartmentStaff().size(); i++) {
				if(AccelaConstants.getArrayDepartmentStaff().get(i).getFullName().equals(fullName)){
					return AccelaConstants.getArrayDepartmentStaff().get(i);
				}
			}
		}
		return null;
	}

	public static ContactType getContactTypeByValue(String contactTypeValue){
		if(AccelaConstants.getArrayContactTypes()!=null && AccelaConstants.getArrayContactTypes().size()>0){
			for (int i = 0; i < AccelaConstants.getArrayContactTypes().size(); i++) {
				if(AccelaConstants.getArrayContactTypes().get(i).getValue().equals(contactTypeValue)){
					return AccelaConstants.getArrayContactTypes().get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Depends on getAllRecordTypes and getAllRecordTypeIDs being parallel lists: if "Permit" is at
	 * index 3 of the names, the ID at index 3 is returned. The output keeps the input's order.
	 */
	public static ArrayList<String> getRecordTypeIDsOfRecordTypes(ArrayList<String> arrayRecordTypes){
		ArrayList<String> arrayRecordTypeIDs=new ArrayList<String>();
		for (int i = 0; i < arrayRecordTypes.size(); i++) {

			int indexOfRecordType=AccelaConstants.getAllRecordTypes().indexOf(arrayRecordTypes.get(i));
			arrayRecordTypeIDs.add(AccelaConstants.getAllRecordTypeIDs().get(indexOfRecordType));
		}
		return arrayRecordTypeIDs;
	}

	// Deep copy by serializing to a temporary file and reading it back
	public static Object clone(Context context, Object objectToClone){
		try{
			File fileTempToDelete=null;
			// A random UUID in the temp file name keeps clones running at the same time from
			// sharing a file.
			UUID uid = UUID.randomUUID();
			File dir=context.getFilesDir();
			String strFilePath=dir.getAbsolutePath() + "/temp" + uid.toString() + ".bin";
			UsefulMethods.serialize(objectToClone, strFilePath);
			Object clonedObject=UsefulMethods.deSerializeObject(strFilePath);

			fileTempToDelete = new File(strFilePath);
			if (fileTempToDelete.exists()) {
				fileTempToDelete.delete();
			}
			return clonedObject;
		}catch (Exception e){
			// Any failure while writing or reading back returns null, so callers must check for
			// null.
			return null;
		}
	}
	public static boolean validate(final String hex) {

		// With ^ and $ in the pattern, find succeeds only when the whole string matches.
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(hex);
		return matcher.find();

	}

	public static void sendEmail(Activity activity, String emailAddress){
		// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
		Intent emailIntent =new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"+emailAddress));
		activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}
}
