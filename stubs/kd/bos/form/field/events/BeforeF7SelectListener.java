// Stand-in for the host platform's BeforeF7SelectListener: hears that a field's picker is about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
