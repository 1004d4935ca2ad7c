/*
 * Maps card number prefixes to issuer icon resources, and falls back to a generic icon when no
 * prefix matches.
 */
package net.gartavex.objectmodel;

import net.gartavex.R;

public enum CardIssuer {

    AFZAL_TOOS("123456", R.drawable.card_icon_afzal_toos),
    DAY("502938", R.drawable.card_icon_day),
    SHAHR("504706", R.drawable.card_icon_shahr),
    IRAN_ZAMIN("505785", R.drawable.card_icon_iran_zamin),
    QARZ_AL_HASANE("606373", R.drawable.card_icon_mehr),
    SINA("639346", R.drawable.card_icon_sina),
    SARMAYE("639607", R.drawable.card_icon_sarmaye),
    POSTBANK("627760", R.drawable.card_icon_post_bank),
    AMAL("585986", R.drawable.card_icon_amal),
    FERESHTEGAN("637080", R.drawable.card_icon_fereshtegan),
    BIM("627961", R.drawable.card_icon_bim),
    ANSAR("627381", R.drawable.card_icon_ansar),
    HEKMAT("636949", R.drawable.card_icon_hekmat);

    /**
     * Compared by exact string equality against the card's prefix.
     */
    private String prefix;
    private int icon;

    private CardIssuer(String prefix, int icon) {
        this.prefix = prefix;
        this.icon = icon;
    }

    /**
     * Scans all constants in declaration order, and the first equal prefix gives the icon. When
     * none matches, card_icon_shetab is returned.
     */
    public static int getCardIssuerLogo(Card card) {
        int icon = R.drawable.card_icon_shetab;

        String cardPrefix = card.getPrefix();

        for (CardIssuer issuer : CardIssuer.values()) {
            if (issuer.getPrefix().equals(cardPrefix)) {
                icon = issuer.getIcon();
                break;
            }
        }

        return icon;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getIcon() {
        return icon;
    }
}
