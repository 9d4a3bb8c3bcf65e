/*
 * Holds one solution's title, which SolutionAdapter shows as the row's text.
 */
package com.lansara.hercmobileapp.n.b;

public class SolutionItem {
    public String title;
}
