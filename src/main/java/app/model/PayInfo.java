package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class PayInfo implements Serializable {
    @b(name = "id")
    public int id;

    @b(name = "appId")
    public String appId;

    @b(name = "type")
    public int type;

    @b(name = "sort")
    public int sort;
}
