package com.vallerel.Model;

/**
 * 服务器返回的公共部分：IsSuccess 与 ErrorMessage。
 * Field names match the server's JSON keys, so Gson fills them.
 */
public class BaseEntity {

    private boolean IsSuccess;
    private String ErrorMessage;

    /**
     * The odd getter name comes from the bean rule for a boolean field named IsSuccess.
     */
    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }
}
