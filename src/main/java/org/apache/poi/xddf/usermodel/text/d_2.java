package org.apache.poi.xddf.usermodel.text;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextSpacing;

public final class d_2 implements Function {
    /**
     * Selects the method/expression which will be called by the apply method
     */
    public final int a;

    /**
     * Paragraph passed along to the spacing conversion
     */
    public final XDDFTextParagraph b;

    /**
     * The paragraph is kept so that each CTTextSpacing is converted against it. Every selector
     * value reaches the single default branch.
     */
    public d_2(XDDFTextParagraph paragraph, int selector) {
        this.a = selector;
        this.b = paragraph;
    }

    @Override
    public final Object apply(final Object o) {
        final XDDFTextParagraph owner = b;
        switch (a) {
             default: return XDDFTextParagraph.l(owner, (CTTextSpacing)o);
        }
    }
}
