package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class ConfigInfo implements Serializable {
    @b(name = "kqgg")
    public boolean kqgg = true;

    @b(name = "shms")
    public boolean shms = false;

    @b(name = "xsmf")
    public boolean xsmf = false;

    @b(name = "kqzf")
    public boolean kqzf = true;
}
