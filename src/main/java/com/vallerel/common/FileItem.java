/*
 * Holds one file part for NetTools: the form field name and the local path of the file whose bytes
 * are uploaded under that field.
 */
package com.vallerel.common;

/**
 * 上传的一个文件：表单字段名与本地路径。
 */
public class FileItem {

    private String fieldName;
    private String filePath;

    public FileItem(String fieldName, String filePath) {
        this.fieldName = fieldName;
        this.filePath = filePath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFilePath() {
        return filePath;
    }
}
