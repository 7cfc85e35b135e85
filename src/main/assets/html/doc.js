// Shows the fields a screen passes (a JSON text) as a table: showData('{"dl-name":"..."}').
var LABELS = {
  name: '氏名', kana: 'カナ', birth: '生年月日', addr: '住所', issue: '交付日', expire: '有効期限',
  'color-class': '帯の色', number: '番号', categories: '免許の種類', sc: '公安委員会', photo: '顔写真',
  sex: '性別', mynumber: '個人番号', 'cert-expire': '証明書の有効期限', nation: '国籍・地域',
  'date-of-issue': '交付日', 'date-of-approval': '許可日', 'period-of-validity-jp': '在留期間',
  condition1: '条件1', condition2: '条件2', condition3: '条件3', condition4: '条件4'
};
function text(v) {
  if (v === null || v === undefined) return '';
  if (Array.isArray(v)) return v.map(text).join(' / ');
  if (typeof v === 'object') {
    if (v.licensed !== undefined || v.name !== undefined && v.date !== undefined)
      return (v.name || '') + (v.date ? ' ' + v.date : '') + (v.licensed === false ? ' (なし)' : '');
    return Object.keys(v).map(function (k) { return k + ': ' + text(v[k]); }).join(', ');
  }
  return String(v);
}
function showData(json) {
  var data = typeof json === 'string' ? JSON.parse(json) : json;
  var table = document.getElementById('fields');
  Object.keys(data).forEach(function (key) {
    var short = key.replace(/^(dl|cardinfo|rc)-/, '');
    var row = table.insertRow(), th = document.createElement('th'), td = row.insertCell();
    th.textContent = LABELS[short] || key;
    row.insertBefore(th, td);
    var v = data[key];
    if (typeof v === 'string' && v.indexOf('data:image') === 0) {
      var img = document.createElement('img'); img.src = v; td.appendChild(img);
    } else {
      if (typeof v === 'string' && /^[\[{]/.test(v)) { try { v = JSON.parse(v); } catch (e) {} }
      td.textContent = text(v);
    }
  });
}
