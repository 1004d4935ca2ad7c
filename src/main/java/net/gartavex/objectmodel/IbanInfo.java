/*
 * Holds the result of an IBAN lookup: the IBAN type, the bank name and the display names of the
 * holders. It is built either from an IbanInfoDto or from the JSON that the package-private
 * serialize writes, so the two must agree on the ibanType, bankName and userInfo keys.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.IbanInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.UserInfoDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbanInfo {

  private IbanType ibanType;
  private List<String> userInfo;
  private String bankName;

  public IbanType getIbanType()
  {
    return this.ibanType;
  }

  public List<String> getUserInfo() {
    return this.userInfo;
  }

  public String getBankName() {
    return this.bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public IbanInfo(IbanInfoDto ibanInfoDto) {
    this.bankName = ibanInfoDto.getBankName();
    // This is null when the dto's type code is not 0 or 1, and serialize() then omits the
    // ibanType key.
    this.ibanType = IbanType.getIbanType(ibanInfoDto.getIbanType());
    // userInfo stays null when the DTO has no holder list, while an empty DTO list yields an empty
    // list. Holders whose first and last names are both blank are skipped.
    if (ibanInfoDto.getUsersInfo() != null) {
      this.userInfo = new ArrayList();
      for (UserInfoDto userInfoDto : ibanInfoDto.getUsersInfo()) {
        if (((userInfoDto.getFirstName() != null) && (!userInfoDto.getFirstName().trim().isEmpty())) || ((userInfoDto.getLastName() != null) && (!userInfoDto.getLastName().trim().isEmpty())))
        {
          // Both parts are trimmed and a space follows the first name. " Sam " and "Lee" give "Sam
          // Lee"; "Sam" with no last name gives "Sam " with its trailing space; a null first name
          // with "Lee" gives "Lee".
          String name = "";
          if ((userInfoDto.getFirstName() != null) && (!userInfoDto.getFirstName().trim().isEmpty())) {
            name = name + userInfoDto.getFirstName().trim() + " ";
          }
          name = name + ((userInfoDto.getLastName() == null) || (userInfoDto.getLastName().trim().isEmpty()) ? "" : userInfoDto.getLastName().trim());

          this.userInfo.add(name);
        }
      }
    }
  }

  JSONObject serialize() {
    JSONObject jsonObject = new JSONObject();
    try {
      if (this.ibanType != null) {
        jsonObject.put("ibanType", this.ibanType.getCode());
      }
      jsonObject.put("bankName", this.bankName);
      JSONArray jsonArray = new JSONArray();
      if (this.userInfo != null) {
        for (String str : this.userInfo) {
          jsonArray.put(str);
        }
        jsonObject.put("userInfo", jsonArray);
      }
    } catch (JSONException ignored) {
    }
    return jsonObject;
  }

  /**
   * A missing bankName or userInfo key throws and is swallowed, leaving the later fields unset. An
   * empty array also leaves userInfo null, so an empty list written by serialize comes back as
   * null.
   */
  IbanInfo(JSONObject jsonObject) {
    try {
      if (jsonObject.has("ibanType")) {
        this.ibanType = IbanType.getIbanType((byte) jsonObject.getInt("ibanType"));
      }
      this.bankName = jsonObject.getString("bankName");
      JSONArray jsonArray = jsonObject.getJSONArray("userInfo");
      if ((jsonArray == null) || (jsonArray.length() == 0))
        return;
      this.userInfo = new ArrayList();
      for (int i = 0; i < jsonArray.length(); i++)
        this.userInfo.add(jsonArray.get(i).toString());
    }
    catch (JSONException ignored)
    {
    }
  }
}
