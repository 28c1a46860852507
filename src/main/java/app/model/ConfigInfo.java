/*
 * Feature switches read from the config JSON. A flag missing from the JSON keeps its default here:
 * kqgg and kqzf true, shms and xsmf false.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ConfigInfo implements Serializable {
    @JSONField(name = "kqgg")
    public boolean kqgg = true;

    @JSONField(name = "shms")
    public boolean shms = false;

    @JSONField(name = "xsmf")
    public boolean xsmf = false;

    @JSONField(name = "kqzf")
    public boolean kqzf = true;
}
