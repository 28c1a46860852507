/*
 * Callback contract for an export: start, one call per item of type T, a progress count, and
 * completion.
 */
package app.audio.callback;

public interface ExportCallback<T> {

    // 开始
    void onStart();

    // 每个item
    void onItem(T file);

    void onProgress(int current);

    // 结束
    void onComplete();

}
