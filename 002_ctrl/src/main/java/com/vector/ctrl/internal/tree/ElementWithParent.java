/*
 * Pairs a tree element with its parent and caches its labels from a label provider, one label per
 * element or one per column. The labels are stored in lowercase, together with the initials of the
 * labels as they were returned. addToSearchIndex puts each non-null label and its initials into a
 * pattern multimap under this object, so the element can be found by its label text or by its
 * capitals. Equality and hash use only the element and the parent, so the same element under two
 * parents gives two distinct entries, and the cached labels do not affect equality.
 */
package com.vector.ctrl.internal.tree;

import com.google.common.base.Preconditions;
import com.vector.cfg.util.collections.PatternMultiMap;
import com.vector.ctrl.tree.StyledStringLabelProvider;

import java.util.Objects;

import org.eclipse.jface.viewers.IBaseLabelProvider;

/**
 * Allows to easily cache all labels of the tree without relying on labelprovider calls. <br>
 * This class also provides a {@link #equals(Object)}-override to be able to find identical elements within one parent.
 */
public final class ElementWithParent
{
    /**
     * Keeps the upper-case characters in order, so "TreeViewerFilter" gives "TVF"; it returns null
     * for a null label or for one without capitals, such as "abc".
     */
    private static String extractInitials(String label)
    {
        if (label == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int length = label.length();
        for (int i = 0; i < length; i++)
        {
            char ch = label.charAt(i);
            if (Character.isUpperCase(ch))
            {
                sb.append(ch);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
    
    /**
     * Never null; the parent may be null, and equals and hashCode allow for that.
     */
    private final Object element;
    private final Object parent;
    
    /** cached labels */
    private Object labels;
    /** cached labels initals */
    private Object abbreviations;
    
    ElementWithParent(final Object element, final Object parent)
    {
        this.element = Preconditions.checkNotNull(element);
        this.parent = parent;
        
    }
    
    public Object getElement()
    {
        return this.element;
    }
    
    public Object getParent()
    {
        return this.parent;
    }
    
    /**
     * Sets labels and abbreviations to a String when numColumns is 1, and otherwise to String
     * arrays with numColumns entries; addToSearchIndex picks its branch by the type of labels.
     */
    @SuppressWarnings("unchecked")
    public void calculateLabels(@SuppressWarnings("rawtypes") final IBaseLabelProvider labelProvider,
        final int numColumns)
    {
        if (numColumns == 1)
        {
            this.labels =
                StyledStringLabelProvider.getLabelFromLabelProvider(
                    labelProvider, this.element, 0);
            // Initials are taken before lowercasing, because no capitals would be left afterwards.
            this.abbreviations = extractInitials((String) this.labels);
            if (this.labels != null)
            {
                this.labels = ((String) this.labels).toLowerCase();
            }
        }
        else
        {
            String[] labelStrings = new String[numColumns];
            this.labels = labelStrings;
            String[] abbreviationStrings = new String[numColumns];
            this.abbreviations = abbreviationStrings;
            
            for (int i = 0; i < numColumns; i++)
            {
                labelStrings[i] =
                    StyledStringLabelProvider.getLabelFromLabelProvider(labelProvider,
                        this.element, i);
                // A column without a label keeps a null entry in both arrays, and those entries
                // are skipped when indexing.
                abbreviationStrings[i] = extractInitials(labelStrings[i]);
                if (labelStrings[i] != null)
                {
                    labelStrings[i] = labelStrings[i].toLowerCase();
                }
            }
        }
    }
    
    public void addToSearchIndex(@SuppressWarnings("rawtypes") final PatternMultiMap<ElementWithParent> searchIndex)
    {
        // Before calculateLabels has run, labels is null and nothing is indexed.
        if (this.labels == null)
        {
            return;
        }
        if (this.labels instanceof String)
        {
            searchIndex.put((String) this.labels, this);
            // Initials go in as extracted, in upper case, while labels go in lowercase:
            // "TreeFilter" is indexed under "treefilter" and "TF".
            if (this.abbreviations != null)
            {
                searchIndex.put((String) this.abbreviations, this);
            }
        }
        else
        {
            String[] labelStrings = (String[]) this.labels;
            // Both arrays were created together with the same length, so one index serves both.
            String[] abbreviationStrings = (String[]) this.abbreviations;
            
            for (int i = 0; i < labelStrings.length; i++)
            {
                if (labelStrings[i] == null)
                {
                    continue;
                }
                searchIndex.put(labelStrings[i], this);
                if (abbreviationStrings[i] != null)
                {
                    searchIndex.put(abbreviationStrings[i], this);
                }
            }
        }
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) { return true; }
        // An exact class check keeps equals symmetric.
        if (obj == null || obj.getClass() != ElementWithParent.class) { return false; }
        
        final ElementWithParent otherElement = (ElementWithParent) obj;
        return this.element.equals(otherElement.element)
            && Objects.equals(this.parent, otherElement.parent);
    }
    
    @Override
    public int hashCode()
    {
        // The XOR of both hashes matches equals; a null parent contributes 0.
        return this.element.hashCode() ^ Objects.hashCode(this.parent);
    }
    
}
