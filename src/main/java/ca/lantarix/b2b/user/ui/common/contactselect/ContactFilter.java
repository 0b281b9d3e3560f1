package ca.lantarix.b2b.user.ui.common.contactselect;

import java.util.List;

/**
 * Which synced contacts a search returns (see ContactDao.observeContacts): the complete numbers
 * and the client ids to leave out (or, with thirdCriterion false, to keep only), and with
 * fourthCriterion only contacts that are clients.
 */
public final class ContactFilter {
    public final List<String> firstCriterion;
    public final List<String> secondCriterion;
    public final boolean thirdCriterion;
    public final boolean fourthCriterion;

    public ContactFilter(List<String> firstCriterion, List<String> secondCriterion,
                         boolean thirdCriterion, boolean fourthCriterion) {
        this.firstCriterion = firstCriterion;
        this.secondCriterion = secondCriterion;
        this.thirdCriterion = thirdCriterion;
        this.fourthCriterion = fourthCriterion;
    }
}
