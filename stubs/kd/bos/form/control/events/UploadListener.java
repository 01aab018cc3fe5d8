// Stand-in for the host platform's UploadListener: hears uploads to an attachment panel; no upload happens here.
package kd.bos.form.control.events;

public interface UploadListener {
}
