/*
 * A typed BaseEvent for editor results: code 0 with every image saved, or -1 with those saved
 * before leaving.
 */
package com.zalrevio.library_photo.event;

import com.zalrevio.library_photo.bean.EditImageResult;

import java.util.List;

/**
 * The images saved by the editor.
 */
public class EditImageEvent extends BaseEvent<List<EditImageResult>> {
    public EditImageEvent(int code, List<EditImageResult> result) {
        super(code, result);
    }
}
