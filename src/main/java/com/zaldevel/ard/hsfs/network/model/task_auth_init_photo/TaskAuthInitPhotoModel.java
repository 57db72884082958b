/*
 * Carries two plain strings, install_info and photo_protocol, and has no logic of its own.
 */
package com.zaldevel.ard.hsfs.network.model.task_auth_init_photo;

import java.io.Serializable;

public class TaskAuthInitPhotoModel implements Serializable {

    private static final long serialVersionUID = 4961630841366324156L;

    // 打印log用的
    private static final String TAG = "TaskAuthInitPhotoModel";

    public String install_info;
    public String photo_protocol;
}
