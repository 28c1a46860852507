/*
 * One payment option from the config JSON, with its own id, app id, type and sort position.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PayInfo implements Serializable {
    @JSONField(name = "id")
    public int id;

    @JSONField(name = "appId")
    public String appId;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "sort")
    public int sort;
}
