package com.vallerel.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.BaseResult;

import java.lang.reflect.Type;

public class BeanParser {
    private static Gson gson = new Gson();

    public static  BaseResult parserBaseResult(String jsonStr){
        Type mtype =new TypeToken<BaseResult>(){}.getType();
        return gson.fromJson(jsonStr, mtype);
    }

    /**
     * Logs the raw JSON, then parses it into the given type, returned as the type the caller assigns.
     */
    public  static <T> T parser(String json, Type type) {
        Log.d("StateOperation INFO:", json);
        return gson.fromJson(json,type);
    }

    // check if the response is success
    public  static boolean checkIsSuccess(BaseEntity entityObject, Context context){
        boolean isSuc=true;
        if(!entityObject.isIsSuccess()){
            if(!entityObject.getErrorMessage().isEmpty()){
                UIHelper.ToastMessage(context,entityObject.getErrorMessage()+"");
            }
            isSuc= false;
        }
        return isSuc;
    }

}
