/*
 * The fixed questions a user can pick, with the success flag of the request.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class FixedQuestionListModel extends BaseModel {

    private List<FixedQuestion> data;
    private boolean isSuccess;

    public FixedQuestionListModel(List<FixedQuestion> data, boolean isSuccess) {
        this.data = data;
        this.isSuccess = isSuccess;
    }

    public List<FixedQuestion> getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
