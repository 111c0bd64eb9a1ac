/*
 * Describes one file part of a multipart form: the source of the bytes (a File opened on demand or
 * a stream already open), the form field name and the content type. Passing a null content type
 * keeps "application/octet-stream".
 */
package com.velverio.map.ajax.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 表单中的文件部分 
 */
public class AjaxFormFile 
{
	private File _file;
	private FileInputStream _fis; 
	private String _formName;
	private String _contentType = "application/octet-stream";
	
	/**
	 * 根据File组装表单数据, 使用文件名作为表单名称 
	 * @param file 数据文件
	 * @param contentType 
	 */
	public AjaxFormFile(File file, String contentType) 
	{
		_init(file, null, file.getName(), contentType);
	}

	/**
	 * 根据File组装表单数据 
	 * @param file 数据文件
	 * @param formName 表单名称
	 * @param contentType 
	 */
	public AjaxFormFile(File file, String formName, String contentType) 
	{
		_init(file, null, formName, contentType);
	}
	
	/**
	 * 根据inputSteam组装表单数据 
	 * @param fis 数据流
	 * @param formName 表单名称
	 * @param contentType 
	 */
	public AjaxFormFile(FileInputStream fis, String formName, String contentType) 
	{
		_init(null, fis, formName, contentType);
	}
	
	public FileInputStream getFis() 
	{
		// Opens the stream once and caches it, so later calls return the same object at whatever
		// read position it has reached. A missing file gives null instead of an exception.
		if(_fis == null)
		{
			try {
				_fis = new FileInputStream(_file);
			} catch (FileNotFoundException e) {
				_fis = null;
			}
		}
		return _fis;
	}

	public String getFormName() 
	{
		return _formName;
	}
	
	public String getFileName() 
	{
		// A part built from a stream has no File, so its form name is also used as the file name.
		return _file == null? _formName : _file.getName();
	}
	
	public String getContentType()
	{
		return _contentType;
	}
	
	private void _init(File file, FileInputStream fis, String formName, String contentType)
	{
		_file = file;
		_fis = fis;
		_formName = formName;
		if(contentType != null)
		{
			_contentType = contentType;
		}
	}
}
