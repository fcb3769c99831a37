/*
 * Mutable options for opening a document, covering revision position, DRM handling, copying,
 * read-only mode and note adding.
 */
package udk.android.reader.pdf;

import udk.android.code.KeepName;

@KeepName
public class ExtraOpenOptions {

	@KeepName
	public int openRevisionStartXRefPos;
	@KeepName
	public int openRevisionDocLen;
	
	@KeepName
	public boolean autoDRMOpen;
	@KeepName
	public String encryptedDrmFileSavePath;
	
	@KeepName
	public String encryptedDrmParamExtra;
	
	@KeepName
	public String encryptedDrmParamExtraExtern;
	
	@KeepName
	public String downloader;
	
	@KeepName
	public boolean forceCopy;
	@KeepName
	public boolean documentReadOnly;
	
	@KeepName
	public boolean forceAddNotes;

	/**
	 * Only autoDRMOpen starts as true. Every other field ends up false, zero or null, including
	 * documentReadOnly and the string fields left unset here.
	 */
	public ExtraOpenOptions() {
		openRevisionStartXRefPos=0;
		openRevisionDocLen=0;
		
		autoDRMOpen=true;
		forceCopy=false;
		
		forceAddNotes=false;
	}
}
