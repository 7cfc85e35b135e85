/*
 * Supplies a fixed, package-visible list of four Base64 text entries. The list is built once when
 * the class is first initialized and is held in a static field that other classes in the package
 * read directly.
 */
package jp.co.obnodex.libjeid.rc;

import java.util.ArrayList;

/**
 * 署名証明書を検証するためのCA証明書の一覧（Base64形式）．
 */
class RCCA {
    /**
     * An anonymous ArrayList subclass calls add in its instance initializer, so the list is filled
     * in the same expression that creates it. Because the field is static, this happens once per
     * class loader and every reader shares the same list object. Being a plain ArrayList, it keeps
     * insertion order, index 0 through 3.
     */
    protected static ArrayList<String> certs = new ArrayList<String>() {{
        // Each entry is one string built from adjacent literals joined with +. The compiler folds
        // these into a single constant, so the line breaks add no characters, but the pieces must
        // stay in this order with nothing inserted between them.
        add("MIIDijCCAnKgAwIBAgIBATANBgkqhkiG9w0BAQsFADBlMQswCQYDVQQGEwJKUDEcMBoGA1UE" +
            "CgwTSmFwYW5lc2UgR292ZXJubWVudDEgMB4GA1UECwwXVGhlIE1pbmlzdHJ5IG9mIEp1c3Rp" +
            "Y2UxFjAUBgNVBAMMDVphaXJ5dUNhcmQgQ0EwIhgPMjAxMjA2MTIwOTM4MDdaGA8yMDIyMDkx" +
            "MjA5MzgwN1owZTELMAkGA1UEBhMCSlAxHDAaBgNVBAoME0phcGFuZXNlIEdvdmVybm1lbnQx" +
            "IDAeBgNVBAsMF1RoZSBNaW5pc3RyeSBvZiBKdXN0aWNlMRYwFAYDVQQDDA1aYWlyeXVDYXJk" +
            "IENBMIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEApvzV8m1DG/luXUBMHhWzvKlw" +
            "AZOWrmABU/RwXsc0x1c/Wmzsu65NM+GKTZKImTvZtedaXZPEPa4YDu09lRzf38aV5aIZy7sF" +
            "eCmoeqCN1EjmsjKKmJNpUS3mv/CL+ocfkYyPB2ctP7hRwodTKopfTjNHYiwGtJ/meu6ZQf4p" +
            "CyqyhbDvQNTDlHsEJluVrTTtU2sfD4uTyegp2lbY4PpafXJHoiZziWLh4g2Z2lV+WTJxJIOA" +
            "b/ai3mGb3aLFIkdiKFTb31M60V3Up3W8skvN5ZJmrPq6v7gHxCFeQIewpcySoZsdvSEFro7U" +
            "+lGr3ULXutF9shrtFm1vZHk/2zIqrQIBA6NDMEEwHQYDVR0OBBYEFFT9xhbG/HmZhUDuR68m" +
            "N05fJiZhMA8GA1UdDwEB/wQFAwMHBgAwDwYDVR0TBAgwBgEB/wIBADANBgkqhkiG9w0BAQsF" +
            "AAOCAQEAN3vS0DuS++53HyQ8BYzxxixLm1KRvGf/se00woDF4vzQY/f5SOH6BSSwXrI6dZra" +
            "vLRmtU4y7ki0OPaDJ74cFFQOZJRSKNjy93nDl5/tdIgr/Ww+PBIU7pjFOKK1bA9f7WNfXALr" +
            "Q2G3q78VCd8GDCR77e2X4P+qv8boYMsQtihoxjGA67brWNkhbMsylQn6tpvC2J02GFeab8g8" +
            "kARPmZvRiVwIkbpGIzeu7lw9buUvxYTA8ipVDl5X/J/tK+cXxfnYOGq3QKL6LktFItb/H0it" +
            "KSnERnX6OrAz4mM3GrwOE8dLQvWMIjl2wNW+QXbjvddF5mxRcmgw3UIc9vt+Nw==");
        // Second entry, index 1. Like the others it is stored as Base64 text, not as decoded
        // bytes, so any reader must decode it before use.
        add("MIIDijCCAnKgAwIBAgIBKjANBgkqhkiG9w0BAQsFADBlMQswCQYDVQQGEwJKUDEcMBoGA1UE" +
            "CgwTSmFwYW5lc2UgR292ZXJubWVudDEgMB4GA1UECwwXVGhlIE1pbmlzdHJ5IG9mIEp1c3Rp" +
            "Y2UxFjAUBgNVBAMMDVphaXJ5dUNhcmQgQ0EwIhgPMjAxNTA2MDUxNTQ2MjNaGA8yMDI1MDkw" +
            "NTE1NDYyM1owZTELMAkGA1UEBhMCSlAxHDAaBgNVBAoME0phcGFuZXNlIEdvdmVybm1lbnQx" +
            "IDAeBgNVBAsMF1RoZSBNaW5pc3RyeSBvZiBKdXN0aWNlMRYwFAYDVQQDDA1aYWlyeXVDYXJk" +
            "IENBMIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAqQU9K3uvslaTKM/PrW/0VzjW" +
            "BANtr7va+ET0wrGD8CpNc5XS/Wuu02UTmrzT8HYt4pgI7fNVUTZuWUH4atpjCAt0r+LyQy/g" +
            "DKru8ozsZxwuasJ//6Ea0OJrLq6e+m0jesuFd1jNpYkLycTMOXPt65FeoXpuNBY822UgdKlV" +
            "iVOa3M0DLgSrMbFrjfuNJwVnQ6NX3FtyuQiqoT2epQdJisXHcaRLKg2RgAjNTIxDjt0M9qye" +
            "PUS0QtmJlwct/PX5sDajObTnIr6Ef6wNx3OgERM2RclkLOyWS+rdb6WLE8kMtyaB8sxqw8jU" +
            "qvUA9FJ50piB9S8ah6KNoTGMTaQLDwIBA6NDMEEwHQYDVR0OBBYEFPTfZ3MSEtkAbG36jDQh" +
            "6N/Y5jj2MA8GA1UdDwEB/wQFAwMHBgAwDwYDVR0TBAgwBgEB/wIBADANBgkqhkiG9w0BAQsF" +
            "AAOCAQEAlBUR99s1zocIBTAVe81gPYO9AYDUwaR27vlbF4cdUdfKpr00KC/l4VJ3xGtPo5Yh" +
            "MxvDMDa8X0Bs7QpoBblCl4fdWdIv6CrikQWdtDiLO8AIfShnyK2F/HdAgOvTby8v1sluWidv" +
            "FZ1mSu2+UQlNUhUzmxXk2NBMyGKHeZtQpKOi0Uhf3s7eZIDnWH/w+F3Xwds+0PrvAYsBe94i" +
            "IjyOSowc/uBdPdJ2LPLUX3KT0fsZrZ0qAuvZ3XVkQVO1w9GHqzwsHfcaw0mh3/QWWr8d9UyM" +
            "9ez4AM2OgNITS2/n3FnmvBpki9tRUG8tJZpvi8AP4D+JPinNST+cw2AZmRllsw==");
        // Third entry, index 2. Its literal pieces follow the same layout as the first two, and
        // changing or dropping a single character changes the decoded bytes.
        add("MIIDijCCAnKgAwIBAgIBSzANBgkqhkiG9w0BAQsFADBlMQswCQYDVQQGEwJKUDEcMBoGA1UE" +
            "CgwTSmFwYW5lc2UgR292ZXJubWVudDEgMB4GA1UECwwXVGhlIE1pbmlzdHJ5IG9mIEp1c3Rp" +
            "Y2UxFjAUBgNVBAMMDVphaXJ5dUNhcmQgQ0EwIhgPMjAxODA0MDYxNTA5MDNaGA8yMDI4MDcw" +
            "NjE1MDkwM1owZTELMAkGA1UEBhMCSlAxHDAaBgNVBAoME0phcGFuZXNlIEdvdmVybm1lbnQx" +
            "IDAeBgNVBAsMF1RoZSBNaW5pc3RyeSBvZiBKdXN0aWNlMRYwFAYDVQQDDA1aYWlyeXVDYXJk" +
            "IENBMIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEArwaV3K8db5Ig2KN0KX3dF1yx" +
            "70xbovGq9kNId10ZpbTJd2iq2o7Wdcza3l44+AlIo/By0ZOeoD24HCr1MjOUAHxoq4CVHZAg" +
            "EpL03IDGOMNbqBn7BPXAs1LiHKARu6tFFedL4Ugpzmwm0iHaH+eHQn8YkNLmDhdCwwfMqfWe" +
            "ORJ02Vot/kxvDMNiWiXwxzqxR0Y7F00aJgJtL8Qb0UMPf47NCAyaBSHyz0KNAk/aLhjIO1uv" +
            "GHVczBnirjFC6ASP/bHWGM+KWM+BSuoLMPUnu1c6DU5u+AQfBMPD9u3J+oMnoPoreR95woi0" +
            "voeAeCiRIlmeDMdyWT0yRe0TBvYDLQIBA6NDMEEwHQYDVR0OBBYEFKd8DVbzzh1zgjuaYJOn" +
            "Mr96lSgpMA8GA1UdDwEB/wQFAwMHBgAwDwYDVR0TBAgwBgEB/wIBADANBgkqhkiG9w0BAQsF" +
            "AAOCAQEAXYbD16qOBmbLOvoWTC2MtYywKf+G8o8RGgNvg5ZjyMKAHaYt4QMdwHkVynRUfL36" +
            "1C4BUqWe2U39NL5DDiQJ1lsSKyHdsxIOs6Yhilqg35B7clSvfWKLxiXCZ+O1okh1eGQWOgq" +
            "fzYeVlETp0n7PWPQH8O6G4SpR93QTuYKGw1oByb7czlAqeRpxwKA/HiuTDuuMpdbEiWrP+nh" +
            "Nq73ia0xEK0e64HwJuFg8FxEYjILIRKh5FPBV2KrHG1sYy2KlopFbQ921tRcX813n5OMgssk" +
            "0cmmlTflw8tEO4aahNYruz8rcy9Qk+64sRchK5V7d0vW/db0ZnV/6fAY1rHsAHA==");
        // Fourth and last entry, index 3. Another entry would need another add call inside this
        // initializer block, before the closing braces.
        add("MIIDijCCAnKgAwIBAgIBdDANBgkqhkiG9w0BAQsFADBlMQswCQYDVQQGEwJKUDEcMBoGA1UE" +
            "CgwTSmFwYW5lc2UgR292ZXJubWVudDEgMB4GA1UECwwXVGhlIE1pbmlzdHJ5IG9mIEp1c3Rp" +
            "Y2UxFjAUBgNVBAMMDVphaXJ5dUNhcmQgQ0EwIhgPMjAyMTA1MjcwMjA2MDNaGA8yMDMxMDgy" +
            "NzAyMDYwM1owZTELMAkGA1UEBhMCSlAxHDAaBgNVBAoME0phcGFuZXNlIEdvdmVybm1lbnQx" +
            "IDAeBgNVBAsMF1RoZSBNaW5pc3RyeSBvZiBKdXN0aWNlMRYwFAYDVQQDDA1aYWlyeXVDYXJk" +
            "IENBMIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAwoOEiO8tiVHqBdIxui80IjMP" +
            "SDLzABjHSyNPynIQUuVdY1qvFzYw3PQotthFMGPIKYsk1CrWgEa3B8qqo7+/8WpYlgMCfA1H" +
            "pJ7/HAqMZYjPZpAx6CTUR5+iWOEuc0QRNKE6nTgfwceYXinxPqBlG0azYMZy13Z7LW0aLJdK" +
            "UWdqbuGS5DQ48xVa1+xjDu6c9FLp49Fcihw79/sPcrRpuI+06xhwrV03aIag/ZCD6TmkaZz0" +
            "MMMgvSAGfvA/0EU4YbM6zGWI+Q/5VSFWEUVrtRBXdR3hBkoPZJeMBr6xrGD3LcLO1FB/DuQO" +
            "TBPavrzg3ezMCyuM8ogevH9SLtDteQIBA6NDMEEwHQYDVR0OBBYEFIB/yB4y1JkK4InhXRkD" +
            "qQL4RbdBMA8GA1UdDwEB/wQFAwMHBgAwDwYDVR0TBAgwBgEB/wIBADANBgkqhkiG9w0BAQsF" +
            "AAOCAQEABkeXDuKsgZoqGTgMxL+eaU+MbZ9KNyTWJ5LWr2wEObXoM/cAA25RvLw4Rrq3bv2k" +
            "JtnoArf/8+wrvC4FTF4/eefnektG6fS9DkYbJxDO7pBl/MHj356WVTA7JJyF2p6qlLgEAFVd" +
            "Cg6qmH1zkxC6dn/qfamLgrzyrhs7H5IwUA5etdifilWSBMXwMzAKUsVRQ3DZ6xHInEPUHPWA" +
            "Mj8pCGd0Pigfn4q7dkXlgH1rbtOQrmWOvpsKojDddyLREk4i+W/WDBuTgJ4jwdmXLj8JZwu/" +
            "pROdF1i41v3ZwNmvA8K/bm5Uqom2GmcMLbpZeZbx5PpY2YZNI5Op/i+eaOW9Bg==");
    }};
}
