// Stand-in for the host platform's base data entity type: the store builds every main entity as one, so a reference can name any entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }
}
