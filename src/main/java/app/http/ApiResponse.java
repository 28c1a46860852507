package app.http;

import e.a.a.h_2;
import e.a.a.i.b;

import java.io.Serializable;

public class ApiResponse<T> extends h_2<T> implements Serializable {
  @b(name = "code")
  public int code;

  @b(name = "msg")
  public String msg;

  @b(name = "content")
  public T content;
}
