/*
 * Generic envelope for every API reply: a status code, a message and a payload.
 */
package app.http;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {
  @JSONField(name = "code")
  public int code;

  @JSONField(name = "msg")
  public String msg;

  @JSONField(name = "content")
  public T content;
}
