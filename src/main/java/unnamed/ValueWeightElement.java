package unnamed;

public final class ValueWeightElement extends qp0 {

    public final fv value;

    public final float weight;

    public ValueWeightElement(fv value, float weight) {
        this.value = value;
        this.weight = weight;
    }

    @Override
    public final kp0 d() {
        b20 node = new b20();
        node.s = this.value;
        node.t = this.weight;
        return node;
    }

    /**
     * value is compared by identity and weight with ==, so equal elements hold the same value
     * object and therefore hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ValueWeightElement) {
                ValueWeightElement other = (ValueWeightElement) obj;
                return this.value == other.value && this.weight == other.weight;
            }
            return false;
        }
        return true;
    }

    /**
     * Updates an existing node with the same two fields d() sets on a new one; keep both methods
     * in step.
     */
    @Override
    public final void f(kp0 kp0Node) {
        b20 node = (b20) kp0Node;
        node.s = this.value;
        node.t = this.weight;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.weight) + (this.value.hashCode() * 31);
    }
}
