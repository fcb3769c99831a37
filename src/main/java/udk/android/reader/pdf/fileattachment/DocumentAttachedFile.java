/*
 * Holds the metadata of one file attached to a document (name, file name, MIME type, description,
 * size, creation and modification dates), each read and written through a plain getter and setter
 * that applies no checks or defaults.
 */
package udk.android.reader.pdf.fileattachment;

import java.io.Serializable;
import java.util.Date;

public class DocumentAttachedFile implements Serializable {
	/**
	 * Fixed serial version, so serialized instances stay readable while the field set stays
	 * compatible; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -7479357296813767728L;
	private String name;
	private String fileName;
	private String mimeType;
	private String desc;
	/**
	 * Stays 0 until setSize is called.
	 */
	private long size;
	private Date creationDate;
	private Date modDate;

	public Date getCreationDate() {
		return creationDate;
	}

	public String getDesc() {
		return desc;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Date getModDate() {
		return modDate;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
