package unnamed;

public final class PointerHoverIconModifierElement extends qp0 {
    public final i7 icon;

    public PointerHoverIconModifierElement(i7 pointerIcon) {
        this.icon = pointerIcon;
    }

    @Override
    public final kp0 d() {
        // The new node starts with this element's icon and null as its second argument.
        return new e21(this.icon, null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PointerHoverIconModifierElement)) {
            return false;
        }
        PointerHoverIconModifierElement pointerHoverIconModifierElement = (PointerHoverIconModifierElement) obj;
        if (!this.icon.equals(pointerHoverIconModifierElement.icon)) {
            return false;
        }
        return true;
    }

    @Override
    public final void f(kp0 node) {
        q80 pointerHoverIconModifierNode = (e21) node;
        i7 pointerIcon = pointerHoverIconModifierNode.t;
        i7 pointerIcon2 = this.icon;
        // The node keeps its old icon when bd0.j holds. Q0 runs only after a change and only while
        // u is set.
        if (!bd0.j(pointerIcon, pointerIcon2)) {
            pointerHoverIconModifierNode.t = pointerIcon2;
            if (pointerHoverIconModifierNode.u) {
                pointerHoverIconModifierNode.Q0();
            }
        }
    }

    @Override
    public final int hashCode() {
        // overrideDescendants is fixed at false, so it adds the constant 1237 and equals can
        // ignore it.
        return Boolean.hashCode(false) + (this.icon.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "PointerHoverIconModifierElement(icon=" + this.icon + ", overrideDescendants=false)";
    }
}
