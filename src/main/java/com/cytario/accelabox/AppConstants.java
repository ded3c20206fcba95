/*
 * Gathers app-wide constants in one static holder: permission and activity request codes, key
 * names for login details, notification names, tag names, limits, a fixed list of record type
 * strings and a display date pattern. The single method parses a date string with a caller-given
 * pattern and returns null instead of throwing when parsing fails. Callers read the static members
 * directly without creating an instance.
 */
package com.cytario.accelabox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConstants 
{		
	/**
	 * Permission codes use 200 to 203, outside the 1 to 51 range of the activity request codes
	 * below, so a received code identifies which kind of request it answers.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 200;
	public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 201;
	public static final int MY_PERMISSIONS_REQUEST_OPEN_CAMERA = 202;
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 203;
	
	/**
	 * Each value equals its own field name, so a stored key traces straight back to its constant.
	 */
	public static String KEY_LOGINDETAILS_USERNAME = "KEY_LOGINDETAILS_USERNAME";
	public static String KEY_LOGINDETAILS_ENVIRONMENT = "KEY_LOGINDETAILS_ENVIRONMENT";
	
	/**
	 * Pattern for an abbreviated weekday, two-digit day, abbreviated month and four-digit year,
	 * separated as written.
	 */
	public static String openedDateFormat = "EEE, dd MMM yyyy";
	
	//Notifications
	 public static String NotificationSingleDocumentDataReceived = "NotificationSingleDocumentDataReceived";
	 /**
	  * Every name string is identical to its field name, so no two constants share a value and a
	  * received name maps back to exactly one field.
	  */
	 public static String NotificationCustomTableMetaDataReceived = "NotificationCustomTableMetaDataReceived";
	 public static String NotificationCustomFormMetaDataReceived = "NotificationCustomFormMetaDataReceived";
	 public static String NotificationRelatedRecordsReceived = "NotificationRelatedRecordsReceived";
	 public static String NotificationAddressUpdated = "NotificationAddressUpdated";
	 public static String NotificationRecordDocumentsReceived = "NotificationRecordDocumentsReceived";
	 public static String NotificationTimeAccountingGroupsReceived = "NotificationTimeAccountingGroupsReceived";
	 public static String NotificationTimeAccountingTypesReceived = "NotificationTimeAccountingTypesReceived";
	 public static String NotificationWorkFlowResultStatusesReceived = "NotificationWorkFlowResultStatusesReceived";
	 public static String NotificationContactsReceived = "NotificationContactsReceived";
	 
	 public static String NotificationScheduledInspectionReceived = "NotificationScheduledInspectionReceived";
	 public static String NotificationInspectionChecklistsReceived = "NotificationInspectionChecklistsReceived";
	 public static String NotificationInspectionChecklistItemsReceived = "NotificationInspectionChecklistItemsReceived";
	 public static String NotificationInspectionChecklistItemStatusesReceived = "NotificationInspectionChecklistItemStatusesReceived";
	 public static String NotificationInspectionChecklistItemCustomTablesAndMetaReceived = "NotificationInspectionChecklistItemCustomTablesAndMetaReceived";
	 public static String NotificationInspectionChecklistItemCustomFormsAndMetaReceived = "NotificationInspectionChecklistItemCustomFormsAndMetaReceived";
	 public static String NotificationInspectionResultStatusesReceived = "NotificationInspectionResultStatusesReceived";
	 public static String NotificationStandardCommentsReceived = "NotificationStandardCommentsReceived";
	 public static String NotificationSubmitQueue = "NotificationSubmitQueue";
	 public static String NotificationInspectionResulted = "NotificationInspectionResulted";
	 public static String NotificationInspectionRescheduled = "NotificationInspectionRescheduled";
	 public static String NotificationInspectionCancelled = "NotificationInspectionCancelled";
	 
	 /**
	  * Because these are final int constants, the compiler copies their values into the code that
	  * reads them, so changing one requires rebuilding those readers too.
	  */
	 public static final int APP_CONSTANT_THREADPOOL_SIZE = 300;
	 public static final int APP_CONSTANT_DOCUMENT_DOWNLOAD_MAX_ATTEMPTS = 3;
	 
	 /**
	  * Unlike the other tag keys, this value is a short lowercase word rather than a copy of the
	  * field name.
	  */
	 public static String Key_TAG_HOME = "home";
	 
	 public static String Key_TAG_PRE_CustomFormView = "Key_TAG_PRE_CustomFormView";
	 public static String Key_TAG_PRE_CustomFormFieldView = "Key_TAG_PRE_CustomFormFieldView";
	 
	//Activity Request Codes for OnActivityResults
		public static final int REQUESTCODE_INSPECTION_HISTORY = 4;
		/**
		 * All request codes here are distinct; a new code must take an unused value, otherwise two
		 * screens returning results could not be told apart. Like the other final ints, they are
		 * copied into callers at compile time.
		 */
		public static final int REQUESTCODE_HOME = 1;
		public static final int REQUESTCODE_SEARCH = 2;
		public static final int REQUESTCODE_RECORD_DETAIL = 3;
		public static final int REQUESTCODE_WORKFLOWTASK = 5;
		public static final int REQUESTCODE_ADDRESSES = 6;
		public static final int REQUESTCODE_INSPECTION_DATES = 7;
		public static final int REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION = 8;
		public static final int REQUESTCODE_CUSTOMTABLE_ROWS = 9;
		public static final int REQUESTCODE_CONTACTS = 10;
		public static final int REQUESTCODE_CONTACT_DETAIL = 11;
		public static final int REQUESTCODE_ADD_CONTACT = 12;
		public static final int REQUESTCODE_ADDRESS_DETAIL = 13;
		public static final int REQUESTCODE_NOTES = 14;
		public static final int REQUESTCODE_DESCRIPTION = 15;
		public static final int REQUESTCODE_SCHEDULED_INSPECTIONS = 16;
		public static final int REQUESTCODE_INSPECTION_TYPES = 17;
		public static final int REQUESTCODE_TRUSTACCOUNTS = 18;
		public static final int REQUESTCODE_CUSTOMFORMS = 19;
		public static final int REQUESTCODE_CUSTOMTABLES = 21;
		public static final int REQUESTCODE_TRUSTACCOUNT_DETAIL = 22;
		public static final int REQUESTCODE_TIMEACCOUNTING = 23;
		public static final int REQUESTCODE_RELATEDRECORDS = 24;
		public static final int REQUESTCODE_DOCUMENTS = 25;
		public static final int REQUESTCODE_DCUMENT_VIEW = 26;
		public static final int REQUESTCODE_INSPECTION_STEPS = 27;
		public static final int REQUESTCODE_RESULT_INSPECTION = 28;
		public static final int REQUESTCODE_GALLERY_AUDIO = 29;
		public static final int REQUESTCODE_GALLERY_IMAGE = 30;
		public static final int REQUESTCODE_GALLERY_VIDEO = 31;
		public static final int REQUESTCODE_CAMERA_FOR_IMAGE = 32;
		public static final int REQUESTCODE_CAMERA_FOR_VIDEO = 33;
		public static final int REQUESTCODE_RECORD_AUDIO = 34;
		public static final int REQUESTCODE_INSPECTION_CHECKLISTS = 35;
		public static final int REQUESTCODE_INSPECTION_CHECKLIST_ITEMS = 36;
		public static final int REQUESTCODE_INSPECTION_REVIEW = 37;
		public static final int REQUESTCODE_CHECKLIST_CUSTOMFORMS = 38;
		public static final int REQUESTCODE_ADD_CUSTOMTABLEROW = 39;
		public static final int REQUESTCODE_ADDRESS_LOCATION = 40;
		public static final int REQUESTCODE_OWNERS = 41;
		public static final int REQUESTCODE_OWNER_DETAILS = 42;
		public static final int REQUESTCODE_STANDARD_COMMENTS = 43;
		public static final int REQUESTCODE_LAYERS = 44;
		public static final int REQUESTCODE_CHOOSE_DOCUMENT = 45;
		public static final int REQUESTCODE_OPEN_LOCATION = 46;
		public static final int REQUESTCODE_DOCUMENT_IMPORT = 47;
		public static final int REQUESTCODE_CONDITIONS = 48;
		public static final int REQUESTCODE_INSPECTION_DETAIL = 49;
		public static final int REQUESTCODE_OUTBOX_INSPECTION = 50;
		public static final int REQUESTCODE_REORDER_INSPECTIONS = 51;
		
		public static String CONSTANT_CAMERA_PERMISSON_FOR_IMAGE = "image";
		
		/**
		 * The index comments mark each entry's position; code that picks a type by number depends
		 * on this order, so inserting an entry shifts every later index.
		 */
		public static String recordTypes[] = {
				"Fire-Internal.cReferral-NA-NA", // 0
				"Fire-Complaint-NA-NA", // 1
				"Fire-Plan.cReview-NA-NA", // 2
				"Fire-Special.cEvent.cPermit-NA-NA", // 3
				"Fire-Structure-NA-NA", // 4
				"Fire-Vegetation-NA-NA" // 5
		};

	/**
	 * Parses dateToBeConverted with the dateFormatFrom pattern and returns the resulting Date; the
	 * returned Date itself carries no display format.
	 */
	public static Date formatDateFromDateString(String dateFormatFrom, String dateFormatTo, String dateToBeConverted)
	{
		Date date = null;
		try 
		{
			// Both formats use the device's default locale, so day and month names in the input
			// must be in that language; an invalid pattern throws here and is caught below.
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatFrom, Locale.getDefault());
			SimpleDateFormat dateFormat1 = new SimpleDateFormat(dateFormatTo, Locale.getDefault());
	        // A null input or text that does not match throws and is caught, leaving date null;
	        // parsing is lenient by default, so an out-of-range field such as month 13 rolls into
	        // the next year instead of failing.
	        date = dateFormat.parse(dateToBeConverted);	        
	        dateFormat1.format(date);
		} 
		catch (Exception ex)
		{	
		}		
		
		// Callers must check for null, since every failure is reported only by returning null.
		return date;
	}
}
