// Stand-in for the host platform's form view: only its page cache is used.
package kd.bos.form;

public interface IFormView {

    IPageCache getPageCache();
}
