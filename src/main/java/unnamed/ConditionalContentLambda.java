package unnamed;

/**
 * Variant 0 runs the optional content when present, then the main content; other variants wrap a
 * variant-0 copy holding the same contents and pass it to c3.b.
 */
public final class ConditionalContentLambda implements q50 {

    public final byte variant;

    public final q50 optionalContent;

    public final xm content;

    public ConditionalContentLambda(q50 optionalContent, xm content, byte variant) {
        this.variant = variant;
        this.optionalContent = optionalContent;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                zn scope = (zn) obj;
                int intValue = ((Number) obj2).intValue();
                Integer changed = 0;
                // False only when the low two bits equal 2, e.g. 2 or 6; values 0, 1 and 3 give
                // true.
                boolean shouldCompose = (intValue & 3) != 2;
                int skipBit = intValue & 1;
                i60 composer = (i60) scope;
                if (composer.R(skipBit, shouldCompose)) {
                    q50 optional = this.optionalContent;
                    // Each branch passes its own key to Z and p(false) follows either way; the
                    // main content still runs when optional is null.
                    if (optional == null) {
                        composer.Z(-1102039173);
                    } else {
                        composer.Z(795734342);
                        optional.invoke(composer, changed);
                    }
                    composer.p(false);
                    this.content.invoke(composer, changed);
                } else {
                    composer.U();
                }
                return is1.a;
            }
            default: {
                zn scope = (zn) obj;
                int intValue = ((Number) obj2).intValue();
                boolean shouldCompose = (intValue & 3) != 2;
                int skipBit = intValue & 1;
                i60 composer = (i60) scope;
                if (composer.R(skipBit, shouldCompose)) {
                    iy0 shared = c3.a;
                    c3.b(ym.R(-459506658, new ConditionalContentLambda(this.optionalContent, this.content, (byte) 0), composer), composer, 438);
                } else {
                    composer.U();
                }
                return is1.a;
            }
        }
    }
}
