/*
 * Parses OkGo replies into the type a subclass names and keeps server refusals apart from
 * transport failures. convertResponse runs first: it reads the body, finds T by reflection and
 * parses. A VipResponse with code other than 1 and no data is thrown as an HttpException that
 * carries the body, and OkGo passes it to onError. onError shows code_str in the current
 * BaseActivity, and only a body that is neither response type goes on to onFailure.
 */
package com.zaldevel.ard.hsfs.network.callback;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.SimpleResponse;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.utils.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns a reply into T, the type argument the subclass gives (a String callback gets the text as it
 * came). A VipResponse whose code is not 1 and that carries no data is a refusal: onError gets it with
 * its body and shows code_str, as it does for a SimpleResponse a screen hands it. A reply that never
 * arrived or could not be read reaches onFailure.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // The body can be read only once, so the text is kept for both the String case and the
        // JSON parse.
        String text = response.body().string();
        Type type = getClass().getGenericSuperclass();
        // Climbs the superclass chain until it meets a parameterised type, so an anonymous
        // subclass or a subclass of a subclass both resolve.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        // Takes the first type argument; for new JsonCallback<VipResponse<TaskListModel>>() that
        // is VipResponse<TaskListModel>.
        type = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) text;
        }
        T body = JsonUtils.fromJson(text, type);
        // Both conditions must hold. Code 1, or any data present, returns the body to onSuccess,
        // so code 0 with data still counts as success.
        if (body instanceof VipResponse && ((VipResponse) body).code != 1 && ((VipResponse) body).data == null) {
            throw new HttpException(((VipResponse) body).code_str, body);
        }
        return body;
    }

    @Override
    public void onError(Response<T> response) {
        // A VipResponse or SimpleResponse body means the server answered, so its code_str is
        // toasted and onFailure is not called. The toast is skipped when no BaseActivity instance
        // is set.
        if (response.body() instanceof VipResponse) {
            if (BaseActivity.getInstance() != null)
                BaseActivity.getInstance().showToast(((VipResponse) response.body()).code_str);
        } else if (response.body() instanceof SimpleResponse) {
            if (BaseActivity.getInstance() != null)
                BaseActivity.getInstance().showToast(((SimpleResponse) response.body()).code_str);
        } else {
            // Neither response type is present: a network error, an unreadable body or a null
            // body, and the exception goes to the hook.
            onFailure(response, response.getException());
        }
    }

    /**
     * The one failure hook: the request failed on the way or its reply could not be read.
     */
    public void onFailure(Response<T> response, Throwable throwable) {
    }
}
