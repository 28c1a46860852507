package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class QqInfo implements Serializable {
    @b(name = "id")
    public int id;

    @b(name = "num")
    public String num;

    @b(name = "groupKey")
    public String groupKey;

    @b(name = "groupNum")
    public String groupNum;
}
