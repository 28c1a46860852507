/*
 * Contact entry parsed from JSON, with an id, a number and a group key and group number.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class QqInfo implements Serializable {
    @JSONField(name = "id")
    public int id;

    @JSONField(name = "num")
    public String num;

    @JSONField(name = "groupKey")
    public String groupKey;

    @JSONField(name = "groupNum")
    public String groupNum;
}
