/*
 * Holds one contact's name parts, company, phone numbers and two ids, and turns them into a
 * display name or a React Native bridge map. getContactName picks the first non-empty of the
 * joined names, the company, the first phone number, then "Unknown". toMap emits givenName,
 * familyName, company and a phoneNumbers array. Both read the phone list directly, so it must be
 * non-null before either is called.
 */
package com.lanvanex.recall.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

public class Contact {
  private String id;
  private String forename;
  private String surname;
  private ArrayList<String> phoneNumbers;
  private String company;
  private String rawContactId;

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getForename() {
    return this.forename;
  }

  public void setForename(String forename) {
    this.forename = forename;
  }

  public String getSurname() {
    return this.surname;
  }

  public void setSurname(String surname) {
    this.surname = surname;
  }

  public String getCompany() {
    return this.company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getRawContactId() {
    return this.rawContactId;
  }

  public void setRawContactId(String id) {
    this.rawContactId = id;
  }

  public ArrayList<String> getPhonenumbers() {
    return this.phoneNumbers;
  }

  public void setPhonenumbers(ArrayList<String> phonenumbers) {
    this.phoneNumbers = phonenumbers;
  }

  public Contact(String id, String forename, String surname, String company, ArrayList<String> phonenumbers, String rawContactId) {
    this.id = id;
    this.forename = forename;
    this.surname = surname;
    this.phoneNumbers = phonenumbers;
    this.company = company;
    this.rawContactId = rawContactId;
  }

  public String getContactName() {
    // Joins the trimmed forename and surname with a space and trims again, so a missing forename
    // with surname " Lee" yields "Lee" rather than " Lee"; both null yields an empty string.
    String result = (((this.forename != null) ? this.forename.trim() : "") + " " + ((this.surname != null) ? this.surname.trim() : "")).trim();
    String companyTrimmed = (this.company != null) ? this.company.trim() : "";

    // If forename & surname are empty, then use company
    // If all of them are empty then use first phone number
    if((result.length() == 0) && (companyTrimmed.length() == 0))
      if(this.phoneNumbers.size() > 0)
        result = phoneNumbers.get(0);
      else
        result = "Unknown";
    else
      if(result.length() <= 0 )
        result = companyTrimmed;

    return result;
  }

  public WritableMap toMap()
  {
    WritableMap map = Arguments.createMap();
    // Name and company fields are passed as they are, untrimmed and possibly null, unlike in
    // getContactName.
    map.putString("givenName",this.forename);
    map.putString("familyName",this.surname);
    map.putString("company",this.company);
    WritableArray phoneNumberArray = Arguments.createArray();
    // Each number becomes an entry whose id is the number itself under a fixed label, so duplicate
    // numbers produce entries with equal ids.
    for(String phoneNumber : this.phoneNumbers)
    {
      WritableMap entry = Arguments.createMap();
      entry.putString("number",phoneNumber);
      entry.putString("label","Re:Call");
      entry.putString("id",phoneNumber);
      phoneNumberArray.pushMap(entry);
    }
    map.putArray("phoneNumbers",phoneNumberArray);
    return map;
  }
}
