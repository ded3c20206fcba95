/*
 * Builds a workflow task from a JSON object by walking its keys and filling the matching fields,
 * then exposes every field through a getter and setter. Date strings are parsed with one fixed
 * pattern, and the due date is also split into upper-cased weekday, day, month and year strings so
 * each part can be shown on its own. Nested record-id and user objects are built by their own
 * constructors. getRecord uses the stored record id to look the full record up through the
 * app-wide data accessor. The constructor never fills the time accounting list; only its setter
 * does.
 */
package com.cytario.accela.datastructures;

import com.cytario.accelabox.AppData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class WorkFlowTask extends AccelaDataStructure 
{	
	private String id;
	private String dispositionNote;
	private String description;
	private String comment;
	private String serviceProviderCode;
	private String processCode;
	private Date assignedDate;
	private Date dueDate;
	/**
	 * These four strings are filled only when the constructor parses dueDate; setDueDate and the
	 * other setters leave them as they were.
	 */
	private String dueDateDay;
	private String dueDateDate;
	private String dueDateMonth;
	private String dueDateYear;
	private int daysDue;
	/**
	 * Both flags stay false when their key is absent from the JSON.
	 */
	private boolean isActive;
	private boolean isCompleted;
	
	private RecordID recordId;
	private AssignedUser assignedUser;
	/**
	 * Stays null until setArrayTimeAccountings is called.
	 */
	private ArrayList<TimeAccounting> arrayTimeAccountings;
	
	public WorkFlowTask(JSONObject obj)
	{
		super(); 
		// Kept local to this constructor and shared by both date keys; a string in any other shape
		// makes parse throw.
		SimpleDateFormat sdfAccela = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		
		// Any exception ends key processing at once and is caught below, so the object is still
		// built: fields set so far keep their values and the rest stay at their defaults (null, 0
		// or false).
		try 
		{			
			// Keys with no case below are ignored; each key appears once, so each field is
			// assigned at most once.
			Iterator<String> iter = obj.keys();
			
			while (iter.hasNext())
			{
				String key = iter.next();
				
				switch(key)
				{
					case "id":
						this.id =  obj.getString(key);
						break;
					case "dispositionNote":
						this.dispositionNote =  obj.getString(key);
						break;				
					case "description":
						this.description =  obj.getString(key);
						break;	
					case "comment":
						this.comment =  obj.getString(key);
						break;	
					case "serviceProviderCode":
						this.serviceProviderCode =  obj.getString(key);
						break;	
					case "processCode":
						this.processCode =  obj.getString(key);
						break;
					case "daysDue":
						this.daysDue =  obj.getInt(key);
						break;	
					case "isActive":
						// Only the exact string "Y" gives true; "y", "N" or any other text gives
						// false.
						if(obj.getString(key).equals("Y"))
						{
							this.isActive = true;
						}
						else
						{
							this.isActive = false;
						}
						break;
					case "isCompleted":
						// Same exact-"Y" rule as isActive.
						if(obj.getString(key).equals("Y"))
						{
							this.isCompleted = true;
						}
						else
						{
							this.isCompleted = false;
						}
						break;
						
					case "assignedDate":
						assignedDate = sdfAccela.parse(obj.getString(key));
						break;
						
					case "dueDate":		
					
						dueDate = sdfAccela.parse(obj.getString("dueDate"));
						
						// Formats use the default locale, so day and month names follow the device
						// language; for example an abbreviated weekday "Mon" becomes "MON", while
						// "dd" yields a zero-padded day such as "05" that upper-casing leaves
						// unchanged.
						SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("EEE");
						SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd");
						SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM");
						SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
						
						dueDateDay = simpleDateFormatDay.format(dueDate).toUpperCase();
						dueDateDate =  simpleDateFormatDate.format(dueDate).toUpperCase();
						dueDateMonth =  simpleDateFormatMonth.format(dueDate).toUpperCase();
						dueDateYear =  simpleDateFormatYear.format(dueDate).toUpperCase();
						break;
						
					case "recordId":
						
						// The value must be a JSON object; anything else throws and stops the loop
						// through the catch below.
						this.recordId = new RecordID(obj.getJSONObject(key));
						break;
						
					case "assignedUser":
						
						this.assignedUser = new AssignedUser(obj.getJSONObject(key));
						break;
				}
			}
			
		} 
		catch (Exception ex)
		{
		}
	}
	
	public Record getRecord()
	{
		// Needs recordId to have been set from JSON or the setter; if it is null this line throws
		// a NullPointerException before any lookup.
		return AppData.getAppDataMethods().getRecordByID(this.recordId.getId());
	}
	
	public String getId() 
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	
	
	public String getDispositionNote()
	{
		return dispositionNote;
	}
	public void setDispositionNote(String dispositionNote)
	{
		this.dispositionNote = dispositionNote;
	}
	
	
	public String getDescription() 
	{
		return description;
	}
	
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	
	public String getComment() 
	{
		return comment;
	}
	
	
	public void setComment(String comment) 
	{
		this.comment = comment;
	}
	
	
	public String getServiceProviderCode() 
	{
		return serviceProviderCode;
	}
	
	
	
	public void setServiceProviderCode(String serviceProviderCode)
	{
		this.serviceProviderCode = serviceProviderCode;
	}

	public String getProcessCode()
	{
		return processCode;
	}

	public void setProcessCode(String processCode)
	{
		this.processCode = processCode;
	}

	public Date getAssignedDate() 
	{
		return assignedDate;
	}
	
	public void setAssignedDate(Date assignedDate) 
	{
		this.assignedDate = assignedDate;
	}
	
	public Date getDueDate() 
	{
		return dueDate;
	}
	
	public void setDueDate(Date dueDate) 
	{
		this.dueDate = dueDate;
	}

	public String getDueDateDay()
	{
		return dueDateDay;
	}

	public void setDueDateDay(String dueDateDay)
	{
		this.dueDateDay = dueDateDay;
	}
	
	public String getDueDateDate() 
	{
		return dueDateDate;
	}
	
	public void setDueDateDate(String dueDateDate) 
	{
		this.dueDateDate = dueDateDate;
	}

	public String getDueDateMonth() 
	{
		return dueDateMonth;
	}
	
	public void setDueDateMonth(String dueDateMonth) 
	{
		this.dueDateMonth = dueDateMonth;
	}

	public String getDueDateYear() 
	{
		return dueDateYear;
	}
	
	public void setDueDateYear(String dueDateYear) 
	{
		this.dueDateYear = dueDateYear;
	}

	public int getDaysDue() 
	{
		return daysDue;
	}

	public void setDaysDue(int daysDue)
	{
		this.daysDue = daysDue;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive) 
	{
		this.isActive = isActive;
	}

	public boolean isCompleted() 
	{
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) 
	{
		this.isCompleted = isCompleted;
	}

	public RecordID getRecordId() 
	{
		return recordId;
	}

	public void setRecordId(RecordID recordId) 
	{
		this.recordId = recordId;
	}

	public AssignedUser getAssignedUser() 
	{
		return assignedUser;
	}

	public void setAssignedUser(AssignedUser assignedUser)
	{
		this.assignedUser = assignedUser;
	}

	/**
	 * Returns the list itself, so changes the caller makes to it are seen by this task.
	 */
	public ArrayList<TimeAccounting> getArrayTimeAccountings()
	{
		return arrayTimeAccountings;
	}

	public void setArrayTimeAccountings(ArrayList<TimeAccounting> arrayTimeAccountings) 
	{
		this.arrayTimeAccountings = arrayTimeAccountings;
	}
}
