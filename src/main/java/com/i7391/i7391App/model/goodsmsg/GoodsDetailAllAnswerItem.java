/*
 * Wraps a list of GoodsDetailAnswerItem, either given ready-made or built from a JSON array.
 */
package com.i7391.i7391App.model.goodsmsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
* 留言信息*/
public class GoodsDetailAllAnswerItem {

    private List<GoodsDetailAnswerItem> list;


    public GoodsDetailAllAnswerItem(){

    }
    public List<GoodsDetailAnswerItem> getList() {
        return list;
    }

    public void setList(List<GoodsDetailAnswerItem> list) {
        this.list = list;
    }

    public GoodsDetailAllAnswerItem(List<GoodsDetailAnswerItem> list)
    {
        this.list=list;
    }

    public GoodsDetailAllAnswerItem(JSONArray jsonArray) throws JSONException {
        if(list==null)
        {
            list=new ArrayList<GoodsDetailAnswerItem>();
        }
        else{
            list.clear();
        }
       // Builds one item per array element in array order; an empty array yields an empty list,
       // and an element that is not an object or lacks a required key throws and stops
       // construction.
       for(int i=0;i<jsonArray.length();i++)
       {
           list.add(new GoodsDetailAnswerItem(jsonArray.getJSONObject(i)));
       }
    }
}
