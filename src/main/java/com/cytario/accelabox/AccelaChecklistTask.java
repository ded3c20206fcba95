/*
 * Callback contract reporting progress percentage, failure with title and status, or none found.
 */
package com.cytario.accelabox;

public interface AccelaChecklistTask 
{
	public void onFetchedChecklistsAndDetails(int fetchedPercent);
	public void onFailed(String errorTitle, int failedStatus);
	public void noChecklistFound();
}
